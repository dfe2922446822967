/*
 * Stand-in for the unserved VaaS client SDK (de.gdata:vaas), written from the project's calls
 * (VaasConfiguration: client id, client secret and token URL from dravanix.reviewing.provider.vaas.*).
 * Wire protocol: an OAuth2 client-credentials grant (RFC 6749, 4.4):
 *   POST <token url>
 *   Content-Type: application/x-www-form-urlencoded
 *   grant_type=client_credentials&client_id=<id>&client_secret=<secret>
 * answered with 200 and {"access_token":"...","token_type":"Bearer","expires_in":<seconds>}.
 * The token is kept until shortly before it expires; any other status is an authentication failure.
 */
package de.gdata.vaas.authentication;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.gdata.vaas.exceptions.VaasAuthenticationException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

/**
 * Gets access tokens from the token URL with the client-credentials grant.
 */
public class ClientCredentialsGrantAuthenticator implements IAuthenticator {
    /** How long the token URL may take to answer. */
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(30);
    /** A token is renewed this long before it expires, so it does not run out during a scan. */
    private static final Duration EXPIRY_MARGIN = Duration.ofSeconds(30);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final String clientId;
    private final String clientSecret;
    private final URI tokenUrl;
    private final HttpClient httpClient;

    private String token;
    private Instant tokenValidUntil = Instant.MIN;

    public ClientCredentialsGrantAuthenticator(final String clientId, final String clientSecret, final URI tokenUrl) {
        this.clientId = Objects.requireNonNull(clientId, "clientId");
        this.clientSecret = Objects.requireNonNull(clientSecret, "clientSecret");
        this.tokenUrl = Objects.requireNonNull(tokenUrl, "tokenUrl");
        this.httpClient = HttpClient.newBuilder()
                .connectTimeout(REQUEST_TIMEOUT)
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }

    @Override
    public synchronized String getToken() throws VaasAuthenticationException, InterruptedException {
        if (token == null || Instant.now().isAfter(tokenValidUntil)) {
            requestToken();
        }
        return token;
    }

    private void requestToken() throws VaasAuthenticationException, InterruptedException {
        final String form = "grant_type=client_credentials"
                + "&client_id=" + URLEncoder.encode(clientId, StandardCharsets.UTF_8)
                + "&client_secret=" + URLEncoder.encode(clientSecret, StandardCharsets.UTF_8);
        final HttpRequest request = HttpRequest.newBuilder(tokenUrl)
                .timeout(REQUEST_TIMEOUT)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))
                .build();

        final HttpResponse<String> response;
        try {
            response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new VaasAuthenticationException("Could not reach the VaaS token URL " + tokenUrl, e);
        }
        if (response.statusCode() != 200) {
            throw new VaasAuthenticationException(
                    "VaaS token URL " + tokenUrl + " refused the client credentials with status " + response.statusCode());
        }

        final JsonNode body;
        try {
            body = OBJECT_MAPPER.readTree(response.body());
        } catch (IOException e) {
            throw new VaasAuthenticationException("VaaS token URL answered with no JSON", e);
        }
        final JsonNode accessToken = body == null ? null : body.get("access_token");
        if (accessToken == null || accessToken.isNull() || accessToken.asText().isEmpty()) {
            throw new VaasAuthenticationException("VaaS token URL answered without an access_token");
        }
        final JsonNode expiresIn = body.get("expires_in");
        final Instant now = Instant.now();
        this.token = accessToken.asText();
        // Without expires_in the token is used for this one request only.
        this.tokenValidUntil = expiresIn != null && expiresIn.canConvertToLong()
                ? now.plusSeconds(expiresIn.asLong()).minus(EXPIRY_MARGIN)
                : now;
    }
}
