package com.dravanix.webui;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.dravanix.AbstractApplicationTest;
import com.dravanix.config.manager.IConfigManager;

/**
 * The setup wizard over HTTP, as a browser goes through it (its pages are anonymous while it is unfinished): the
 * pages render in the frame with the form of their command object, a page posted with valid data leads on and keeps
 * the data in the session (nothing is saved before the finish), invalid data is shown again with the validators'
 * errors, and the licence page refuses to go on with the temporary licence, so the last page stays out of reach.
 */
class WizardPagesTest extends AbstractApplicationTest {

    private static final String WIZARD = "/wizard/";

    @Autowired
    private IConfigManager configManager;

    /**
     * A browser: keeps the session cookie and sends the anti-CSRF token it was given; follows no redirect.
     */
    private final class Browser {
        private final TestRestTemplate client = rest.withRedirects(Redirects.DONT_FOLLOW);
        private final List<String> cookies = new ArrayList<>();
        private String csrfToken;

        ResponseEntity<String> get(String page) {
            return send(HttpMethod.GET, page, null, null);
        }

        ResponseEntity<String> post(String page, String... namesAndValues) {
            MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                form.add(namesAndValues[i], namesAndValues[i + 1]);
            }
            return send(HttpMethod.POST, page, form, MediaType.APPLICATION_FORM_URLENCODED);
        }

        ResponseEntity<String> send(HttpMethod method, String page, Object body, MediaType contentType) {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(List.of(MediaType.TEXT_HTML));
            headers.setContentType(contentType);
            headers.put(HttpHeaders.COOKIE, cookies);
            if (csrfToken != null) {
                headers.set("anticsrfparam", csrfToken);
            }
            ResponseEntity<String> response = client.exchange(WIZARD + page, method, new HttpEntity<>(body, headers), String.class);
            List<String> setCookies = response.getHeaders().getOrEmpty(HttpHeaders.SET_COOKIE);
            setCookies.stream().map(cookie -> cookie.split(";", 2)[0]).filter(cookie -> cookie.startsWith("JSESSIONID="))
                    .forEach(cookie -> {
                        cookies.clear();
                        cookies.add(cookie);
                    });
            if (response.getHeaders().getFirst("anticsrfattr") != null) {
                csrfToken = response.getHeaders().getFirst("anticsrfattr");
            }
            return response;
        }
    }

    private static void assertPage(ResponseEntity<String> response, String... contents) {
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getBody()).contains("<form id=\"wizardForm\"").contains(contents);
    }

    private static void assertSentTo(ResponseEntity<String> response, String page) {
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FOUND);
        assertThat(response.getHeaders().getLocation()).hasPath(WIZARD + page);
    }

    @Test
    void wizardGoesThroughItsPagesAndStopsAtTheTemporaryLicence() {
        String baseUrl = configManager.findValueString("dravanix.base.url");
        String smtpHost = configManager.findValueString("dravanix.email.smtp.host");
        Browser browser = new Browser();

        assertPage(browser.get("welcomeWizardPage.html"), "name=\"next\"");
        assertSentTo(browser.post("welcomeWizardPage.html", "next", ""), "adminWizardPage.html");

        assertPage(browser.get("adminWizardPage.html"), "name=\"emailAddress\"", "name=\"previous\"");
        assertSentTo(browser.post("adminWizardPage.html", "emailAddress", "wizard-admin@example.com",
                "newPassword", "Wizard-Secret-1", "newPasswordRetyped", "Wizard-Secret-1", "next", ""), "baseUrlWizardPage.html");
        // the form stays in the session (@SessionAttributes) for the finish
        assertPage(browser.get("adminWizardPage.html"), "value=\"wizard-admin@example.com\"");

        // the compiled page, bound to the form the controller builds from dravanix.base.url
        assertPage(browser.get("baseUrlWizardPage.html"), "name=\"dravanixBaseUrl\"", "value=\"443\"");
        assertSentTo(browser.post("baseUrlWizardPage.html", "dravanixBaseUrl", "https://files.example.com", "port", "8443",
                "next", ""), "emailServerWizardPage.html");

        assertPage(browser.get("emailServerWizardPage.html"), "name=\"host\"", "name=\"useTls\"");
        assertSentTo(browser.post("emailServerWizardPage.html", "host", "mail.example.com", "port", "25", "next", ""),
                "licenseWizardPage.html");

        assertPage(browser.get("licenseWizardPage.html"), "enctype=\"multipart/form-data\"", "name=\"licenseKey\"",
                "Temporarily License");
        MultiValueMap<String, Object> noKey = new LinkedMultiValueMap<>();
        noKey.add("licenseKey", "");
        noKey.add("next", "");
        assertPage(browser.send(HttpMethod.POST, "licenseWizardPage.html", noKey, MediaType.MULTIPART_FORM_DATA),
                "No license is installed. Please enter a license key.");
        // refused, so the last page stays out of reach
        assertSentTo(browser.get("finalWizardPage.html"), "licenseWizardPage.html");

        // nothing was saved on the way
        assertThat(configManager.findValueString("dravanix.base.url")).isEqualTo(baseUrl);
        assertThat(configManager.findValueString("dravanix.email.smtp.host")).isEqualTo(smtpHost);
        assertThat(configManager.findValueBoolean("dravanix.wizard.finished")).isFalse();
    }

    @Test
    void invalidDataIsShownAgainWithTheValidatorsErrors() {
        Browser browser = new Browser();
        browser.get("welcomeWizardPage.html");
        browser.post("welcomeWizardPage.html", "next", "");

        assertPage(browser.post("adminWizardPage.html", "emailAddress", "not-an-address", "newPassword", "Wizard-Secret-1",
                "newPasswordRetyped", "Wizard-Secret-2", "next", ""),
                "The e-mail address is not valid.", "The passwords do not match.", "value=\"not-an-address\"");
        browser.post("adminWizardPage.html", "emailAddress", "wizard-admin@example.com", "newPassword", "Wizard-Secret-1",
                "newPasswordRetyped", "Wizard-Secret-1", "next", "");

        assertPage(browser.post("baseUrlWizardPage.html", "dravanixBaseUrl", "no url", "port", "eighty", "next", ""),
                "The base URL is not valid.", "The value is not valid.", "value=\"eighty\"");
        // back goes without validation
        assertSentTo(browser.post("baseUrlWizardPage.html", "dravanixBaseUrl", "", "port", "", "previous", ""),
                "adminWizardPage.html");
        browser.post("baseUrlWizardPage.html", "dravanixBaseUrl", "https://files.example.com", "port", "443", "next", "");

        assertPage(browser.post("emailServerWizardPage.html", "host", " ", "port", "", "next", ""),
                "The value is not valid.", "This field is required.");
    }

    @Test
    void aPageCannotBePostedBeforeThePagesAheadOfIt() {
        Browser browser = new Browser();
        browser.get("welcomeWizardPage.html");

        // only the page after the last completed one may be opened, and posted
        assertSentTo(browser.post("emailServerWizardPage.html", "host", "mail.example.com", "port", "25", "next", ""),
                "adminWizardPage.html");
        assertSentTo(browser.get("licenseWizardPage.html"), "adminWizardPage.html");
    }
}
