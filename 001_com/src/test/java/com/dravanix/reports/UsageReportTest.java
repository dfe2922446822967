/*
 * Checks that the CSV and PDF downloads of a usage report show that report's user and period, even
 * after another user's report has been rendered as HTML through the same manager. report wraps a
 * user and a period given as ISO-8601 instants into a request and lets the manager build the
 * cached report object that all outputs read.
 */
package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Instant;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.report.usage.UsageReportManager;
import com.dravanix.server.manager.user.IUserManager;

/**
 * The usage report of a user (storage and deliveries in a period), as HTML and as PDF and CSV download.
 */
class UsageReportTest extends AbstractReportTest {

    @Autowired
    private UsageReportManager usageReportManager;

    @Autowired
    private IUserManager userManager;

    /**
     * Instant.parse needs a full UTC instant such as "2025-03-01T00:00:00Z", which becomes epoch
     * milliseconds; besides user and period, only the locale and message source are set.
     */
    private CachedReportObject report(IUser user, String start, String end) {
        return usageReportManager.createReport(new ReportRequestTransferObject(user, Instant.parse(start).toEpochMilli(),
                Instant.parse(end).toEpochMilli(), null, null, null, null, Locale.ENGLISH, null, null, null,
                messageSource, null));
    }

    @Test
    void downloadsCarryTheHeadlineOfTheirOwnReport() throws Exception {
        IUser viewer = userManager.createUser(unique("viewer") + "@reports.example.com");
        IUser user = userManager.createUser(unique("usage") + "@reports.example.com");
        // the report template is shared: another user's report was shown just before
        assertThat(usageReportManager.createHTMLReport(report(viewer, "2025-01-01T00:00:00Z", "2025-02-01T00:00:00Z")))
                .contains(viewer.getUsername());
        CachedReportObject report = report(user, "2025-03-01T00:00:00Z", "2025-04-01T00:00:00Z");

        // Both downloads come from the same object; text left over from the viewer's render would
        // show up as the viewer's name or Jan 1, 2025.
        String csv = csv(out -> usageReportManager.createCSVReport(report, out));
        String pdf = pdfText(out -> usageReportManager.createPDFReport(report, out));

        assertThat(csv).contains("Usage report of " + user.getUsername(), "Mar 1, 2025")
                .doesNotContain(viewer.getUsername(), "Jan 1, 2025");
        // The PDF text is compared without spaces, so "Mar 1, 2025" is looked for as "Mar1,2025".
        assertThat(pdf).contains(withoutSpace("Usage report of " + user.getUsername()), "Mar1,2025")
                .doesNotContain(viewer.getUsername(), "Jan1,2025");
    }
}
