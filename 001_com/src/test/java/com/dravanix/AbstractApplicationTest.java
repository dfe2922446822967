package com.dravanix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.UseMainMethod;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Base of the tests that run against the whole server. The server is started through {@link Application#main},
 * as the README's start does, on a random port and against the MariaDB database that the test settings of the
 * module pom name. All subclasses share this one configuration, so the server starts once for all of them.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, useMainMethod = UseMainMethod.ALWAYS)
public abstract class AbstractApplicationTest {

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Runs the work in a transaction of its own, e.g. to read lazy relations of entities.
     */
    protected <T> T inTransaction(Supplier<T> work) {
        return new TransactionTemplate(transactionManager).execute(status -> work.get());
    }

    protected void inTransaction(Runnable work) {
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> work.run());
    }

    /**
     * A session of the REST API: it keeps the session cookie and hands back the anti-CSRF token that the server
     * gives out.
     */
    public class Session {

        private final List<String> cookies = new ArrayList<>();
        private String csrfToken;

        public <T> ResponseEntity<T> exchange(HttpMethod method, String path, Object body, Class<T> type) {
            return exchange(method, path, body, type, new HttpHeaders());
        }

        public <T> ResponseEntity<T> exchange(HttpMethod method, String path, Object body, Class<T> type,
                HttpHeaders headers) {
            headers.setAccept(List.of(MediaType.APPLICATION_JSON));
            if (body != null && headers.getContentType() == null) {
                headers.setContentType(MediaType.APPLICATION_JSON);
            }
            if (!cookies.isEmpty()) {
                headers.put(HttpHeaders.COOKIE, cookies);
            }
            if (csrfToken != null) {
                headers.set("anticsrfparam", csrfToken);
            }
            ResponseEntity<T> response = rest.exchange(path, method, new HttpEntity<>(body, headers), type);
            List<String> setCookies = response.getHeaders().get(HttpHeaders.SET_COOKIE);
            if (setCookies != null) {
                setCookies.forEach(cookie -> {
                    String pair = cookie.split(";", 2)[0];
                    cookies.removeIf(existing -> existing.startsWith(pair.split("=", 2)[0] + "="));
                    cookies.add(pair);
                });
            }
            String token = response.getHeaders().getFirst("anticsrfattr");
            if (token != null) {
                csrfToken = token;
            }
            return response;
        }

        public <T> ResponseEntity<T> get(String path, Class<T> type) {
            return exchange(HttpMethod.GET, path, null, type);
        }

        public <T> ResponseEntity<T> post(String path, Object body, Class<T> type) {
            return exchange(HttpMethod.POST, path, body, type);
        }
    }

    /**
     * Tries to log in through the REST API (POST /api/2/auth with Basic credentials) and returns the answer.
     */
    protected ResponseEntity<String> login(Session session, String username, String password) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(HttpHeaders.AUTHORIZATION, "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)));
        return session.exchange(HttpMethod.POST, "/api/2/auth", null, String.class, headers);
    }
}
