package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.report.activity.UserActivityReportManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.user.IUserManager;

/**
 * The user activity report (admin): every user with licence type, dates and activity, as HTML, PDF and CSV.
 */
class UserActivityReportTest extends AbstractReportTest {

    @Autowired
    private UserActivityReportManager userActivityReportManager;

    @Autowired
    private IUserManager userManager;

    @Test
    void reportListsTheUsersInHtmlPdfAndCsv() throws Exception {
        IUser user = userManager.createUser(unique("activity") + "@reports.example.com");
        // the request as the report service builds it: no date range, the whole time
        CachedReportObject report = userActivityReportManager.createReport(new ReportRequestTransferObject(null, 0,
                Long.MAX_VALUE, null, null, null, null, Locale.ENGLISH, null, null, null, messageSource, null));

        String html = userActivityReportManager.createHTMLReport(report);
        String pdf = pdfText(out -> userActivityReportManager.createPDFReport(report, out));
        String csv = csv(out -> userActivityReportManager.createCSVReport(report, out));

        assertThat(html).contains("User activity report", "Activity of the users", "E-mail address", "SecuPass",
                user.getEmail());
        // the PDF is checked for its frame only: with the users of other tests a cell can break across pages
        assertThat(pdf).contains(withoutSpace("User activity report"), withoutSpace("E-mail address"));
        assertThat(csv.lines()).anySatisfy(line -> assertThat(line).startsWith(user.getEmail() + ","));
        assertThat(csv.lines()).anySatisfy(line -> assertThat(line).startsWith("E-mail address,User name,License type,")
                .contains("Last login", "Company"));
    }
}
