/*
 * Checks the delivery download protocol report. Rows are saved through SaveDownloadProtocol. A
 * report object is built either directly or by createReport under a logged-in user, and the report
 * manager renders it as HTML, PDF and CSV. The second test checks that a report keeps its own
 * filter when a later request arrives. The third goes through the web page with a login cookie and
 * the anti-CSRF token taken from the form.
 */
package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.http.client.ClientHttpRequestFactorySettings.Redirects;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.LinkedMultiValueMap;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.protocol.model.CreateDownloadProtocolReportData;
import com.dravanix.secumails.domain.protocol.model.SaveDownloadProtocol;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.delivery.download.DeliveryDownloadProtocolReportData;
import com.dravanix.server.manager.report.delivery.download.DeliveryDownloadProtocolReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.user.IUserManager;

/**
 * The delivery download protocol report (admin): who downloaded which files of whose delivery, when and from where.
 */
class DeliveryDownloadProtocolReportTest extends AbstractReportTest {

    @Autowired
    private DeliveryDownloadProtocolReportManager deliveryDownloadProtocolReportManager;

    /**
     * Builds the report rows; when called directly it takes the list of addresses to filter by and
     * a page.
     */
    @Autowired
    private CreateDownloadProtocolReportData createDownloadProtocolReportData;

    @Autowired
    private SaveDownloadProtocol saveDownloadProtocol;

    @Autowired
    private IUserManager userManager;

    @Test
    void reportListsTheRecordedDownloadsInHtmlPdfAndCsv() throws Exception {
        // Unique addresses keep this test's rows apart from rows that other tests saved.
        IUser sender = userManager.createUser(unique("sender") + "@reports.example.com");
        IUser downloader = userManager.createUser(unique("downloader") + "@reports.example.com");
        String subject = unique("Quarterly figures");
        inTransaction(() -> saveDownloadProtocol.save("10.20.30.40", System.currentTimeMillis(),
                UUID.randomUUID().toString(), downloader.getUuid(), sender.getUuid(), subject,
                List.of("figures.xlsx", "notes.txt")));
        // the report object as createReport makes it for the logged-in admin (keeping only the admin's uuid); without
        // a filter of the page the report lists every recorded download
        var report = new DeliveryDownloadProtocolReportData(new ReportRequestTransferObject(null, 0, Long.MAX_VALUE,
                null, null, null, null, Locale.ENGLISH, List.of(), null, null, messageSource, null),
                createDownloadProtocolReportData, UUID.randomUUID().toString());

        String html = deliveryDownloadProtocolReportManager.createHTMLReport(report);
        // pdfText strips all white space, so text with spaces is compared in its withoutSpace
        // form, while the addresses and the IP have no spaces and are used as they are.
        String pdf = pdfText(out -> deliveryDownloadProtocolReportManager.createPDFReport(report, out));
        String csv = csv(out -> deliveryDownloadProtocolReportManager.createCSVReport(report, out));

        assertThat(html).contains("Download protocol", "Downloaded by", "IP address", subject, sender.getEmail(),
                downloader.getEmail(), "10.20.30.40");
        // The two file names are joined with a comma but in no fixed order, so either order is
        // accepted.
        assertThat(html).containsAnyOf("figures.xlsx, notes.txt", "notes.txt, figures.xlsx");
        assertThat(pdf).contains(withoutSpace("Download protocol"), withoutSpace(subject), downloader.getEmail(),
                "10.20.30.40");
        // the rows of the users that the page's filter names: as sender or as downloader
        assertThat(createDownloadProtocolReportData.createReportData(List.of("nobody@reports.example.com",
                downloader.getEmail()), Pageable.ofSize(10)).getContent()).singleElement()
                .satisfies(row -> assertThat(row.getSubject().getSubject()).isEqualTo(subject))
                .satisfies(row -> assertThat(row.getSenderUserAddress().getAddress()).isEqualTo(sender.getEmail()));
        // The CSV row begins with the sender's address and then the downloader's, separated by a
        // comma.
        assertThat(csv.lines()).anySatisfy(line -> assertThat(line).startsWith(
                sender.getEmail() + "," + downloader.getEmail() + ",").contains(subject, "10.20.30.40"));
    }

    @Test
    void eachReportListsTheDownloadsOfItsOwnFilter() {
        IUser sender = userManager.createUser(unique("sender") + "@reports.example.com");
        IUser downloader = userManager.createUser(unique("downloader") + "@reports.example.com");
        String subject = unique("Annual figures");
        inTransaction(() -> saveDownloadProtocol.save("10.20.30.41", System.currentTimeMillis(),
                UUID.randomUUID().toString(), downloader.getUuid(), sender.getUuid(), subject, List.of("annual.pdf")));
        // a request with another filter comes in before the first report is rendered
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(userManager.createUser(unique("admin") + "@reports.example.com"), null));
        // finally clears the security context, so later tests on this thread do not run as the
        // user set above.
        try {
            // createReport takes its filter from the request; the report built here is filtered by
            // the downloader's address.
            CachedReportObject report = deliveryDownloadProtocolReportManager.createReport(request(downloader.getEmail()));
            // A second report whose filter names no stored row; after it, the first report must
            // still render its own subject and file.
            deliveryDownloadProtocolReportManager.createReport(request("nobody@reports.example.com"));

            assertThat(deliveryDownloadProtocolReportManager.createHTMLReport(report)).contains(subject, "annual.pdf");
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    private ReportRequestTransferObject request(String userEmail) {
        // Only the list of user addresses differs between requests; the other values match the
        // report object built in the first test.
        return new ReportRequestTransferObject(null, 0, Long.MAX_VALUE, null, null, null, null, Locale.ENGLISH,
                List.of(userEmail), null, null, messageSource, null);
    }

    @Test
    void pagePostWithoutTheFilterShowsTheReport() {
        finishSetupWizard();
        // Redirects are not followed, so a redirect, for example to a login page, shows as a
        // status other than 200 instead of being followed silently.
        TestRestTemplate client = rest.withRedirects(Redirects.DONT_FOLLOW);
        HttpHeaders headers = new HttpHeaders();
        // Keeps, from each Set-Cookie header of the login answer, only the name=value part before
        // the first semicolon, which is the form a Cookie request header takes.
        headers.put(HttpHeaders.COOKIE, login(new Session(), createLoginUser("root", "GROUP_GUEST", "GROUP_ROOT")
                .getEmail(), LOGIN_PASSWORD).getHeaders().get(HttpHeaders.SET_COOKIE).stream()
                .map(cookie -> cookie.split(";", 2)[0]).toList());
        String page = "/webui/reports/deliveryDownloadProtocolReport.html";
        // Reads the hidden anticsrfparam value from the page that this cookie's session received,
        // so that the POST can send it back.
        String token = Jsoup.parse(client.exchange(page, HttpMethod.GET, new HttpEntity<>(headers), String.class)
                .getBody()).selectFirst("input[name=anticsrfparam]").val();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        // The form body carries only the token and none of the filter fields.
        ResponseEntity<String> answer = client.exchange(page, HttpMethod.POST,
                new HttpEntity<>(new LinkedMultiValueMap<>(Map.of("anticsrfparam", List.of(token))), headers), String.class);

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.OK);
        // The form marker in the body shows that the report page itself was rendered.
        assertThat(answer.getBody()).contains("report-form");
    }
}
