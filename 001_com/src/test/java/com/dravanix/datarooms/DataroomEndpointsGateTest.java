/*
 * Gives each test a fresh anonymous session. openSession fetches the config profile to collect its
 * cookies and anti-CSRF token, and send attaches both to every request, so the refusals seen
 * cannot come from a missing token. The upload, download and GraphQL requests must get a 302 to
 * /login, while the folder API must answer 401.
 */
package com.dravanix.datarooms;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import com.dravanix.AbstractApplicationTest;

/**
 * The data room endpoints (jobs 31 to 34 and the inbox forwarding of GraphQL) need a logged-in user, and nobody
 * can log in before the setup wizard is finished: a session that holds a valid anti-CSRF token is still refused.
 * Redirects are not followed, so the refusal itself is seen.
 */
class DataroomEndpointsGateTest extends AbstractApplicationTest {

    private TestRestTemplate client;
    private HttpHeaders session;

    @BeforeEach
    void openSession() {
        // Redirects are not followed, so the 302 and its Location header reach the assertions.
        client = rest.withRedirects(Redirects.DONT_FOLLOW);
        ResponseEntity<String> profile = client.getForEntity("/api/2/config/profile", String.class);
        session = new HttpHeaders();
        // Only the name=value part of each Set-Cookie header is kept by cutting at the first
        // semicolon, so NAME=value; Path=/; HttpOnly becomes NAME=value.
        session.put(HttpHeaders.COOKIE, profile.getHeaders().get(HttpHeaders.SET_COOKIE).stream()
                .map(cookie -> cookie.split(";", 2)[0]).toList());
        // The token arrives in the anticsrfattr response header and is sent back in the
        // anticsrfparam request header.
        session.set("anticsrfparam", profile.getHeaders().getFirst("anticsrfattr"));
    }

    private ResponseEntity<String> send(HttpMethod method, String path, Object body, MediaType contentType) {
        HttpHeaders headers = new HttpHeaders();
        // The session headers are copied into a new set, so one request's content type never
        // sticks to the shared session headers.
        headers.addAll(session);
        headers.setContentType(contentType);
        return client.exchange(path, method, new HttpEntity<>(body, headers), String.class);
    }

    private static void assertSentToLogin(ResponseEntity<String> response) {
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        // hasPath compares only the path, so the host and any query of the redirect location do
        // not matter.
        assertThat(response.getHeaders().getLocation()).hasPath("/login");
    }

    private ResponseEntity<String> graphQl(String query) {
        return send(HttpMethod.POST, "/graphql", Map.of("query", query), MediaType.APPLICATION_JSON);
    }

    @Test
    void uploadIntoADataroomNeedsALogin() {
        LinkedMultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        // Overriding getFilename makes the part go out as a named file, as a multipart upload
        // needs.
        parts.add("files", new ByteArrayResource(new byte[] {1, 2, 3}) {
            @Override
            public String getFilename() {
                return "a.bin";
            }
        });
        UUID fileId = UUID.randomUUID();

        // The random file id belongs to no file, so the login redirect has to come before any
        // lookup of the id.
        assertSentToLogin(send(HttpMethod.POST, "/datarooms/upload/file?fileId=" + fileId, parts, MediaType.MULTIPART_FORM_DATA));
        assertSentToLogin(send(HttpMethod.POST, "/datarooms/upload/fileinchunks?fileId=" + fileId + "&chunkOffset=0", parts,
                MediaType.MULTIPART_FORM_DATA));
    }

    @Test
    void downloadFromADataroomNeedsALogin() {
        UUID fileId = UUID.randomUUID();

        for (String path : List.of("/datarooms/downloadfile?fileId=" + fileId,
                "/datarooms/downloadfileinchunks?fileId=" + fileId + "&chunkOffset=0",
                "/datarooms/downloadfiles?fileIds=" + fileId)) {
            assertSentToLogin(send(HttpMethod.GET, path, null, MediaType.APPLICATION_JSON));
        }
    }

    @Test
    void creatingASharedRootFolderNeedsALogin() {
        ResponseEntity<String> response = send(HttpMethod.POST, "/api/2/folder", Map.of("folder", Map.of("name", "Projects")),
                MediaType.APPLICATION_JSON);

        // The folder API answers 401 rather than redirecting to the login page.
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void pipConfigurationNeedsALogin() {
        // GraphQL passes through the same gate, so even a read-only configuration query is
        // redirected.
        assertSentToLogin(graphQl("{ fetchPipConfiguration { pipEnabled amplitudeUrl } }"));
    }

    @Test
    void inboxForwardingNeedsALogin() {
        assertSentToLogin(graphQl("{ listForwardedInboxes { inboxOwnerAddress } }"));
        assertSentToLogin(graphQl("mutation { updateForwardedInbox(updateForwardedInboxInput: "
                + "[{forInboxOwnerAddress: \"owner@datarooms.example.com\", updateAction: ADD}]) }"));
    }
}
