/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas, "Verdict-as-a-Service"), written from the
 * project's calls (DravanixVaas extends it and calls forStream; VaasConfiguration builds it from the
 * dravanix.reviewing.provider.vaas.* settings). It holds no verdicts of its own: every verdict comes
 * from the scanning service named by the VaaS URL.
 *
 * Wire protocol (plain HTTP(S), JSON answers):
 * 1. Token: the IAuthenticator gets a bearer token from the token URL (ClientCredentialsGrantAuthenticator:
 *    OAuth2 client-credentials grant, see there).
 * 2. Scan a stream:
 *      POST <vaas url>/files?useHashLookup=<true|false>
 *      Authorization: Bearer <token>
 *      Content-Type: application/octet-stream
 *      Content-Length: <n>            (when the caller knows the length; else the body is sent chunked)
 *      X-Request-Id: <request id>     (when the options carry one)
 *      <the bytes of the stream>
 *    answered with 200 and a JSON report, e.g.
 *      {"sha256":"...","verdict":"CLEAN","mime_type":"application/pdf","detection":null}
 *    where verdict is one of UNKNOWN, CLEAN, MALICIOUS, PUP (see UrlReport).
 *    401/403 -> VaasAuthenticationException, other 4xx -> VaasClientException,
 *    5xx or an answer that is no report -> VaasServerException,
 *    a request that cannot be sent or gets no answer within the configured timeout -> VaasClientException.
 */
package de.gdata.vaas;

import de.gdata.vaas.authentication.IAuthenticator;
import de.gdata.vaas.exceptions.VaasAuthenticationException;
import de.gdata.vaas.exceptions.VaasClientException;
import de.gdata.vaas.exceptions.VaasServerException;
import de.gdata.vaas.messages.UrlReport;
import de.gdata.vaas.messages.VaasVerdict;
import de.gdata.vaas.options.ForStreamOptions;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;

/**
 * Client of the scanning service.
 */
public class Vaas {
    private final VaasConfig config;
    private final IAuthenticator authenticator;
    private final HttpClient httpClient;

    public Vaas(final VaasConfig config, final IAuthenticator authenticator) {
        this.config = Objects.requireNonNull(config, "config");
        this.authenticator = Objects.requireNonNull(authenticator, "authenticator");
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(config.getTimeoutInMs()))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    public VaasConfig getConfig() {
        return config;
    }

    /**
     * Sends the stream to the scanning service and returns its verdict. The stream is read to its
     * end but not closed: it stays the caller's.
     *
     * @param inputStream   the content to scan
     * @param contentLength its length in bytes, or -1 if unknown
     * @param options       options of this scan
     */
    public VaasVerdict forStream(final InputStream inputStream, final long contentLength, final ForStreamOptions options)
            throws InterruptedException, VaasClientException, VaasServerException, VaasAuthenticationException {
        Objects.requireNonNull(inputStream, "inputStream");
        Objects.requireNonNull(options, "options");

        final String token = authenticator.getToken();
        final HttpRequest.Builder builder = HttpRequest.newBuilder(filesUri(options.isUseHashLookup()))
                .timeout(Duration.ofMillis(config.getTimeoutInMs()))
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/octet-stream")
                .header("Accept", "application/json")
                .POST(bodyOf(inputStream, contentLength));
        if (options.getVaasRequestId() != null) {
            builder.header("X-Request-Id", options.getVaasRequestId());
        }

        final HttpResponse<String> response;
        try {
            response = httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new VaasClientException("Scan request to VaaS at " + config.getUrl() + " failed", e);
        }
        return verdictOf(response);
    }

    private URI filesUri(final boolean useHashLookup) {
        final String base = config.getUrl().toString();
        final String separator = base.endsWith("/") ? "" : "/";
        return URI.create(base + separator + "files?useHashLookup=" + useHashLookup);
    }

    private static HttpRequest.BodyPublisher bodyOf(final InputStream inputStream, final long contentLength) {
        // The publisher closes the stream it reads at its end; the wrapper keeps the caller's open.
        final InputStream unclosable = new FilterInputStream(inputStream) {
            @Override
            public void close() {
                // the caller closes the stream
            }
        };
        if (contentLength == 0) {
            return HttpRequest.BodyPublishers.noBody();
        }
        final HttpRequest.BodyPublisher publisher = HttpRequest.BodyPublishers.ofInputStream(() -> unclosable);
        return contentLength > 0 ? HttpRequest.BodyPublishers.fromPublisher(publisher, contentLength) : publisher;
    }

    private static VaasVerdict verdictOf(final HttpResponse<String> response)
            throws VaasAuthenticationException, VaasClientException, VaasServerException {
        final int status = response.statusCode();
        if (status == 401 || status == 403) {
            throw new VaasAuthenticationException("VaaS refused the access token with status " + status);
        }
        if (status >= 400 && status < 500) {
            throw new VaasClientException("VaaS rejected the scan request with status " + status + ": " + response.body());
        }
        if (status != 200) {
            throw new VaasServerException("VaaS failed to scan with status " + status + ": " + response.body());
        }
        try {
            return new VaasVerdict(UrlReport.fromJson(response.body()));
        } catch (IllegalArgumentException e) {
            throw new VaasServerException("VaaS answered with no valid report", e);
        }
    }
}
