/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (DravanixVaas passes false and the correlation UUID): the options of one stream scan. How they go
 * on the wire is described in Vaas.java.
 */
package de.gdata.vaas.options;

/**
 * Options of {@link de.gdata.vaas.Vaas#forStream}.
 */
public class ForStreamOptions {
    private final boolean useHashLookup;
    private final String vaasRequestId;

    /**
     * @param useHashLookup whether the service may answer from a verdict it already holds for the
     *                      same content (by its SHA-256) instead of scanning the upload
     * @param vaasRequestId id that correlates the request with the caller's processing; may be null
     */
    public ForStreamOptions(final boolean useHashLookup, final String vaasRequestId) {
        this.useHashLookup = useHashLookup;
        this.vaasRequestId = vaasRequestId;
    }

    public boolean isUseHashLookup() {
        return useHashLookup;
    }

    public String getVaasRequestId() {
        return vaasRequestId;
    }
}
