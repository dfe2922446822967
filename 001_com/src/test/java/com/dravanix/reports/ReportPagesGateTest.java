/*
 * Checks that, while nobody can log in, each report page answers a plain GET, a CSV download GET
 * and a form POST with a redirect to the login. One call to the profile endpoint supplies a
 * session cookie and an anti-CSRF token. The cookie goes into the headers of every request and the
 * token into the posted form. Then all three requests are sent to each page in PAGES, and the
 * status and target of each answer are checked.
 */
package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

import com.dravanix.AbstractApplicationTest;

/**
 * The report pages need a logged-in user, and nobody can log in before the setup wizard is finished: the page, its
 * form post (with a valid anti-CSRF token) and its downloads all send the visitor to the login.
 */
class ReportPagesGateTest extends AbstractApplicationTest {

    /**
     * Each entry gets three requests, so adding a page adds three checks.
     */
    private static final List<String> PAGES = List.of("/webui/reports/deliveryMonthlyReport.html",
            "/webui/reports/deliveryDownloadProtocolReport.html", "/webui/reports/usersReport.html",
            "/webui/reports/fileActivityReport.html", "/webui/reports/securoomsReport.html",
            "/webui/admin/reports/userActivityReport.html");

    @Test
    void reportPagesSendToTheLogin() {
        // Redirects are not followed, so that the 302 and its Location header are seen directly
        // rather than the status of the login page itself.
        TestRestTemplate client = rest.withRedirects(Redirects.DONT_FOLLOW);
        ResponseEntity<String> profile = client.getForEntity("/api/2/config/profile", String.class);
        HttpHeaders session = new HttpHeaders();
        // A Set-Cookie value carries attributes after its first semicolon; split(";", 2)[0] keeps
        // only the name=value pair that a Cookie request header takes.
        session.put(HttpHeaders.COOKIE, profile.getHeaders().get(HttpHeaders.SET_COOKIE).stream()
                .map(cookie -> cookie.split(";", 2)[0]).toList());
        LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The token from the profile response is posted under the form's parameter name, so that
        // the POST is turned away for the missing login and not for its token.
        form.add("anticsrfparam", profile.getHeaders().getFirst("anticsrfattr"));
        // The dates and the empty filter are the form fields of a report request; the same values
        // are repeated in the download query below.
        form.add("STARTDATE", "0");
        form.add("ENDDATE", "86400");
        form.add("FILTER-1", "");
        HttpHeaders formHeaders = new HttpHeaders();
        // The form headers carry the session cookie too, so the POST belongs to the session that
        // issued the token.
        formHeaders.addAll(session);
        formHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        for (String page : PAGES) {
            // List.of evaluates all three exchanges before the loop body runs, so every request is
            // sent before any of its answers is checked.
            for (ResponseEntity<String> response : List.of(
                    client.exchange(page, HttpMethod.GET, new HttpEntity<>(session), String.class),
                    client.exchange(page + "?download=csv&STARTDATE=0&ENDDATE=86400&FILTER-1=", HttpMethod.GET,
                            new HttpEntity<>(session), String.class),
                    client.exchange(page, HttpMethod.POST, new HttpEntity<>(form, formHeaders), String.class))) {
                assertThat(response.getStatusCode()).as(page).isEqualTo(HttpStatus.FOUND);
                // hasPath compares only the path, so the host and any query of the redirect target
                // do not matter.
                assertThat(response.getHeaders().getLocation()).as(page).hasPath("/login");
            }
        }
    }
}
