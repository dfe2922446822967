package com.dravanix;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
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

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;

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

    /** The password of the users that {@link #createLoginUser} makes. */
    protected static final String LOGIN_PASSWORD = "Aa1!Login-Secret-2026";

    @Autowired
    private IConfigManager gateConfigManager;

    @Autowired
    private IUserManager loginUserManager;

    @Autowired
    private IUserGroupManager loginUserGroupManager;

    @Autowired
    private ISecurityManager loginSecurityManager;

    /**
     * Every test starts in front of the licence gate: the setup wizard is unfinished, as on a new server.
     */
    @BeforeEach
    void startInFrontOfTheLicenceGate() {
        gateConfigManager.saveValue("dravanix.wizard.finished", Boolean.FALSE);
    }

    /**
     * Begins the test behind the licence gate, in the database only (see ../shared/notes/tries.md): the setup
     * wizard counts as finished, so users can log in on the server's temporary licence.
     */
    protected void finishSetupWizard() {
        gateConfigManager.saveValue("dravanix.wizard.finished", Boolean.TRUE);
    }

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
     * A user with a unique address that can log in with {@link #LOGIN_PASSWORD}, a member of the named groups only.
     * GROUP_EMPLOYEE takes the temporary licence's one seat while it is free (a later employee gets a trial seat and
     * is refused at login); members of GROUP_GUEST need no seat.
     */
    protected IUser createLoginUser(String name, String... groupNames) {
        String email = name + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        return inTransaction(() -> {
            IUser user = loginUserManager.initializeUserObject(email, email);
            user.removeAllGroups();
            for (String groupName : groupNames) {
                loginUserManager.addUserToUserGroup(loginUserGroupManager.findUserGroupByName(groupName), user);
            }
            return loginSecurityManager.saveUserInitiatedByAdminWithNewPassword(user, LOGIN_PASSWORD, false);
        });
    }

    /**
     * A REST session logged in as the user (behind the licence gate, see {@link #finishSetupWizard()}).
     */
    protected Session loggedIn(IUser user) {
        Session session = new Session();
        ResponseEntity<String> response = login(session, user.getEmail(), LOGIN_PASSWORD);
        if (!response.getStatusCode().is2xxSuccessful()) {
            throw new IllegalStateException("login of " + user.getEmail() + " refused: " + response.getHeaders());
        }
        return session;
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
            return keep(rest.exchange(path, method, new HttpEntity<>(body, headers), type));
        }

        /**
         * A GET as a browser sends it, asking for the given type: it sends and keeps the cookies and follows no
         * redirect.
         */
        public ResponseEntity<String> browse(String path, MediaType accept) {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(List.of(accept));
            if (!cookies.isEmpty()) {
                headers.put(HttpHeaders.COOKIE, cookies);
            }
            return keep(rest.withRedirects(Redirects.DONT_FOLLOW)
                    .exchange(path, HttpMethod.GET, new HttpEntity<>(headers), String.class));
        }

        /**
         * Keeps the cookies and the anti-CSRF token that the answer gives out.
         */
        private <T> ResponseEntity<T> keep(ResponseEntity<T> response) {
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
