/*
 * Drives the login over HTTP against the running server and checks the parts it rests on. The
 * wizard checker refuses every login while the setup wizard is unfinished. Repeated wrong
 * passwords switch on the captcha and its image. The captcha servlet serves a JPEG. The login
 * page's form logs a browser in using the anti-CSRF token and cookies. A group limited to an
 * address range still lets its user in from that address. Login results are read from the
 * Authorization-Errors header, a JSON list of error codes with parameters.
 */
package com.dravanix.access;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.authentication.exception.aborting.WizardAuthenticationException;
import com.dravanix.server.authentication.pre.WizardAuthenticationChecker;
import com.dravanix.server.manager.captcha.ICaptchaManager;
import com.dravanix.server.manager.management.IManagementManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.UserGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Job 2, log in: the login chain refuses everyone while the setup wizard is unfinished, wrong
 * passwords lead to the captcha, and a browser logs in through the login page's form.
 */
class LoginJobTest extends AbstractApplicationTest {

    private static final String AUTHORIZATION_ERRORS = "Authorization-Errors";

    @Autowired
    private IUserManager userManager;

    @Autowired
    private ISecurityManager securityManager;

    @Autowired
    private IManagementManager managementManager;

    @Autowired
    private WizardAuthenticationChecker wizardAuthChecker;

    @Autowired
    private ICaptchaManager captchaManager;

    @Autowired
    private IUserGroupManager userGroupManager;

    @Autowired
    private IConfigManager configManager;

    @Test
    void theRightPasswordIsRefusedWhileTheSetupWizardIsUnfinished() {
        String email = "login-" + UUID.randomUUID() + "@example.com";
        String password = "Aa1!" + UUID.randomUUID();
        IUser user = userManager.initializeUserObject(email, email);
        // The user is saved with a valid password, so the refusal can come only from the
        // unfinished wizard.
        securityManager.saveUserInitiatedByAdminWithNewPassword(user, password, true);

        ResponseEntity<String> response = login(new Session(), email, password);

        assertThat(managementManager.isWizardFinished()).isFalse();
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // The header holds error code 1 with empty parameters, and no Redirect-Url header is sent.
        assertThat(response.getHeaders().getFirst(AUTHORIZATION_ERRORS)).isEqualTo("[{\"authorizationError\":1,\"parameters\":{}}]");
        assertThat(response.getHeaders().getFirst("Redirect-Url")).isNull();
        // Calling the checker directly shows that it is the one throwing.
        assertThatThrownBy(() -> wizardAuthChecker.checkAuthentication(new UsernamePasswordAuthenticationToken(email, password)))
                .isInstanceOf(WizardAuthenticationException.class);

        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", email);
        form.add("password", password);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // a plain client that does not follow the redirect of a POST
        ResponseEntity<String> formLogin = new RestTemplate(new SimpleClientHttpRequestFactory())
                .postForEntity(rest.getRootUri() + "/spring-authenticate", new HttpEntity<>(form, headers), String.class);
        // A form post that does not ask for JSON gets a 302 to the login page with errorCode=1
        // instead of a 401.
        assertThat(formLogin.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(formLogin.getHeaders().getLocation().toString()).endsWith("/login?errorCode=1");
    }

    @Test
    void aFormLoginThatAsksForJsonWithAWrongPasswordGetsA401() {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", "json-form-" + UUID.randomUUID());
        form.add("password", "wrong");
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));
        // Asking for JSON turns the failed form login into a 401 with the error header rather than
        // a redirect.
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // no Authorization header: the login comes as form parameters
        ResponseEntity<String> response = rest.withRedirects(Redirects.DONT_FOLLOW)
                .exchange("/spring-authenticate", HttpMethod.POST, new HttpEntity<>(form, headers), String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(response.getHeaders().getFirst(AUTHORIZATION_ERRORS)).isEqualTo("[{\"authorizationError\":1,\"parameters\":{}}]");
    }

    @Test
    void aBrowserLogsInThroughTheLoginPageFormAndOpensAConsolePage() {
        finishSetupWizard();
        IUser user = createLoginUser("form-login", "GROUP_GUEST", "GROUP_ROOT");
        Map<String, String> cookies = new HashMap<>();

        // the console page sends the browser to the login page and hands out the anti-CSRF token
        assertThat(browse(HttpMethod.GET, "/webui/admin/listUsers.html", null, cookies).getHeaders().getLocation()
                .getPath()).isEqualTo("/login");
        assertThat(cookies).containsKey("anticsrfattr");
        ResponseEntity<String> loginPage = browse(HttpMethod.GET, "/login", null, cookies);
        assertThat(loginPage.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(loginPage.getBody()).contains("method=\"post\" action=\"/spring-authenticate\"", "name=\"username\"",
                "name=\"password\"", "name=\"anticsrfparam\"", "anticsrfattr");

        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", user.getEmail());
        form.add("password", LOGIN_PASSWORD);
        // The token from the cookie goes back as the anticsrfparam form field, while browse sends
        // the cookies along as well.
        form.add("anticsrfparam", cookies.get("anticsrfattr"));
        ResponseEntity<String> login = browse(HttpMethod.POST, "/spring-authenticate", form, cookies);
        // After login the browser is sent back to the page it first asked for, which the server
        // has kept with the session cookie.
        assertThat(login.getHeaders().getLocation().getPath()).isEqualTo("/webui/admin/listUsers.html");

        ResponseEntity<String> consolePage = browse(HttpMethod.GET, "/webui/admin/listUsers.html", null, cookies);
        assertThat(consolePage.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(consolePage.getBody()).contains("id=\"page-listUsers\"");
    }

    /**
     * A request as a browser sends it: it asks for HTML, sends and keeps the cookies and follows no redirect.
     */
    private ResponseEntity<String> browse(HttpMethod method, String path, MultiValueMap<String, String> form,
            Map<String, String> cookies) {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(List.of(MediaType.TEXT_HTML));
        // A content type is set only when there is a form body, since the GET calls pass null.
        if (form != null) {
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        }
        // Each stored cookie goes out as its own Cookie header.
        cookies.forEach((name, value) -> headers.add(HttpHeaders.COOKIE, name + "=" + value));
        ResponseEntity<String> response = rest.withRedirects(Redirects.DONT_FOLLOW)
                .exchange(path, method, new HttpEntity<>(form, headers), String.class);
        List<String> setCookies = response.getHeaders().get(HttpHeaders.SET_COOKIE);
        if (setCookies != null) {
            setCookies.forEach(cookie -> {
                // Only the name=value part before the first semicolon is kept, split at the first
                // '=' so that values containing '=' stay whole. A cookie set again replaces its
                // earlier value.
                String[] pair = cookie.split(";", 2)[0].split("=", 2);
                cookies.put(pair[0], pair[1]);
            });
        }
        return response;
    }

    @Test
    void wrongPasswordsMakeTheCaptchaRequiredAndItsImageAvailable() {
        String username = "captcha-" + UUID.randomUUID();
        // Before any failure the user needs no captcha, so asking for its image answers 400.
        assertThat(captchaImage(username).getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);

        assertThat(login(new Session(), username, "wrong").getHeaders().getFirst(AUTHORIZATION_ERRORS)).contains("\"authorizationError\":1");
        assertThat(login(new Session(), username, "wrong").getHeaders().getFirst(AUTHORIZATION_ERRORS)).contains("\"authorizationError\":1");
        // The first two wrong passwords report code 1. After those two failures the captcha is
        // required, so the third attempt reports only code 2.
        ResponseEntity<String> third = login(new Session(), username, "wrong");
        assertThat(third.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(third.getHeaders().getFirst(AUTHORIZATION_ERRORS)).isEqualTo("[{\"authorizationError\":2,\"parameters\":{}}]");
        // The upper-case name also needs the captcha, because names are matched regardless of
        // case.
        assertThat(captchaManager.isCaptchaRequired(username.toUpperCase())).isTrue();

        ResponseEntity<byte[]> image = captchaImage(username);
        assertThat(image.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(image.getHeaders().getContentType().isCompatibleWith(MediaType.IMAGE_PNG)).isTrue();
        // The body starts with the PNG signature bytes.
        assertThat(image.getBody()).startsWith(0x89, 'P', 'N', 'G');

        ResponseEntity<String> wrongSolution = new Session().post("/api/2/auth/captcha",
                Map.of("command", Map.of("userIdentifier", username, "captchaText", "wrong")), String.class);
        // A wrong solution answers 400, and the captcha stays required.
        assertThat(wrongSolution.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(captchaManager.isCaptchaRequired(username)).isTrue();
    }

    @Test
    void theKaptchaServletGivesAJpegImage() {
        ResponseEntity<byte[]> image = rest.getForEntity("/kaptcha.jpg", byte[].class);

        assertThat(image.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(image.getHeaders().getContentType().isCompatibleWith(MediaType.IMAGE_JPEG)).isTrue();
        // The body starts with the JPEG start-of-image marker FF D8.
        assertThat(image.getBody()).startsWith(0xFF, 0xD8);
    }

    @Test
    void aUserOfAGroupAllowedOnlyFromItsOwnAddressLogsIn() {
        finishSetupWizard();
        String groupName = "ip-range-" + UUID.randomUUID().toString().substring(0, 8);
        IUserGroup group = securityManager.saveUserGroup(new UserGroup(groupName), Set.of());
        // the single address of the test client as a range of one address
        configManager.saveValues(Map.of("dravanix.allow.access.from.ip.range", "127.0.0.1/32"),
                userGroupManager.findUserGroupByUuid(group.getUuid()));
        IUser user = createLoginUser("ip-range", "GROUP_GUEST", groupName);

        ResponseEntity<String> response = login(new Session(), user.getEmail(), LOGIN_PASSWORD);

        // On failure the response headers are printed, so the login error codes show.
        assertThat(response.getStatusCode().is2xxSuccessful()).as("%s", response.getHeaders()).isTrue();
    }

    private ResponseEntity<byte[]> captchaImage(String username) {
        HttpHeaders headers = new HttpHeaders();
        // Both PNG and JSON are accepted, so the same request can receive either the image or an
        // error response.
        headers.setAccept(List.of(MediaType.IMAGE_PNG, MediaType.APPLICATION_JSON));
        return rest.exchange("/api/2/auth/captcha?username=" + username, HttpMethod.GET, new HttpEntity<>(headers), byte[].class);
    }
}
