/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (VaasConfiguration): where the scanning service answers and how long a request may take. The wire
 * protocol is described in Vaas.java.
 */
package de.gdata.vaas;

import java.net.URI;
import java.util.Objects;

/**
 * Settings of a {@link Vaas} client.
 */
public class VaasConfig {
    private final long timeoutInMs;
    private final URI url;

    /**
     * @param timeoutInMs how long one scan request may take, in milliseconds
     * @param url         base URL of the scanning service
     */
    public VaasConfig(final long timeoutInMs, final URI url) {
        if (timeoutInMs <= 0) {
            throw new IllegalArgumentException("VaaS timeout must be positive, was " + timeoutInMs + " ms");
        }
        this.timeoutInMs = timeoutInMs;
        this.url = Objects.requireNonNull(url, "url");
    }

    public long getTimeoutInMs() {
        return timeoutInMs;
    }

    public URI getUrl() {
        return url;
    }
}
