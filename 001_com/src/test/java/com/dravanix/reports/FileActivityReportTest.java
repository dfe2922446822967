package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import com.dravanix.server.manager.report.files.ActivityReportManager;
import com.dravanix.service.IDynamicReportService;
import com.dravanix.webui.reportmetadata.ActivityReportMetadataUtilImpl;

/**
 * The file activity report (admin): activities on the files of data rooms in a date range, page by page, as HTML
 * and CSV (the page offers no PDF).
 */
class FileActivityReportTest extends AbstractReportTest {

    @Autowired
    private ActivityReportManager activityReportManager;

    @Autowired
    private IDynamicReportService dynamicReportService;

    @Test
    void reportListsTheActivitiesOfTheRangeInHtmlAndCsv() {
        // a random hour long ago, which few rows of other tests share (they are told apart by their unique names)
        Instant from = Instant.parse("2002-01-01T00:00:00Z")
                .plus(ThreadLocalRandom.current().nextInt(0, 24 * 365 * 10), ChronoUnit.HOURS);
        Instant to = from.plus(Duration.ofHours(1));
        String room = unique("Tenders");
        String late = unique("late") + ".pdf";
        // nothing in the program writes the file activities, so they are written into their table
        sql("insert into DATAROOM_FILEACTIVITY (HAPPENEDAT, DATAROOMNAME, FILENAME, FILEPATH, TYPE, USEREMAIL,"
                + " FILEVERSION) values (?, ?, 'bid.pdf', '/Bids', 'UPLOAD', 'bidder@reports.example.com', 1)",
                Timestamp.from(from.plusSeconds(60)), room);
        sql("insert into DATAROOM_FILEACTIVITY (HAPPENEDAT, DATAROOMNAME, FILENAME, FILEPATH, TYPE, USEREMAIL,"
                + " FILEVERSION) values (?, ?, ?, '/Bids', 'UPLOAD', 'bidder@reports.example.com', 1)",
                Timestamp.from(to.plusSeconds(60)), room, late);
        // the request as the report service builds it for page 1, newest first
        var pageRequest = activityReportManager.createReportRequestTransferObject(Locale.ENGLISH,
                Pageable.ofSize(activityReportManager.getDefaultPageSize()).withPage(0), false,
                ActivityReportMetadataUtilImpl.COLUMN2_HAPPENDAT, false, from.toEpochMilli(), to.toEpochMilli());
        var fullRequest = activityReportManager.createReportRequestTransferObject(Locale.ENGLISH,
                Pageable.ofSize(activityReportManager.getReportRowCount()).withPage(0), true,
                ActivityReportMetadataUtilImpl.COLUMN2_HAPPENDAT, false, from.toEpochMilli(), to.toEpochMilli());

        String html = activityReportManager.createHTMLReport(activityReportManager.createReport(pageRequest));
        String csv = csv(out -> activityReportManager.createCSVOfPaginatedReport(
                activityReportManager.createReport(fullRequest), out));

        assertThat(html).contains("File activity report", "Data room", "Activity", room, "bid.pdf", "/Bids",
                "bidder@reports.example.com", "Uploaded").doesNotContain(late);
        assertThat(csv.lines()).anySatisfy(line -> assertThat(line).startsWith(room + ",")
                .contains("bid.pdf", "Uploaded", "bidder@reports.example.com", "/Bids"))
                .noneMatch(line -> line.contains(late));
    }

    @Test
    void theCsvDownloadOfAnEmptyReportHoldsNoRows() {
        sql("delete from DATAROOM_FILEACTIVITY");
        // the report service as the console's CSV download calls it for an administrator
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("admin", null,
                AuthorityUtils.createAuthorityList("ROLE_USER_ADMIN")));
        try {
            String csv = csv(out -> dynamicReportService.createReportCSV(activityReportManager, Locale.ENGLISH, out,
                    ActivityReportMetadataUtilImpl.COLUMN2_HAPPENDAT, false, 0, 0));

            // every activity row names the user's address
            assertThat(csv).doesNotContain("@");
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
