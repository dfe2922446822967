package com.dravanix.reports;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.report.IQuickReportManager;
import com.dravanix.server.manager.report.delivery.monthly.DeliveryMonthlyReportData;
import com.dravanix.server.manager.report.delivery.monthly.DeliveryMonthlyReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.util.ReportUtil;

/**
 * The monthly delivery report (admin): one group per month of the range, each with a row per security level, for
 * all deliveries and for SubmitBox deliveries; months ordered as chosen.
 */
class DeliveryMonthlyReportTest extends AbstractReportTest {

    @Autowired
    private DeliveryMonthlyReportManager deliveryMonthlyReportManager;

    @Autowired
    private IDeliveryManager deliveryManager;

    /**
     * The counting manager below the report service (which lets only a logged-in admin in).
     */
    @Autowired
    @Qualifier("quickReportManager")
    private IQuickReportManager quickReportManager;

    private static long millis(int year, int month, int day) {
        return LocalDateTime.of(year, month, day, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private DeliveryMonthlyReportData report(long start, long end, Boolean ascending) {
        return new DeliveryMonthlyReportData(new ReportRequestTransferObject(null, start, end, null, ascending, "Type",
                null, Locale.ENGLISH, null, null, null, messageSource, null), deliveryManager, quickReportManager);
    }

    @Test
    void thePdfCarriesThePeriodOfItsOwnReport() throws Exception {
        long start = millis(2001, 1, 15);
        long otherStart = millis(2002, 6, 15);
        csv(out -> deliveryMonthlyReportManager.createCSVReport(report(otherStart, millis(2002, 7, 20), true), out));

        String pdf = pdfText(out -> deliveryMonthlyReportManager.createPDFReport(report(start, millis(2001, 3, 20),
                true), out));

        assertThat(pdf).contains(withoutSpace(ReportUtil.convertToDateTimeString(start, Locale.ENGLISH)))
                .doesNotContain(withoutSpace(ReportUtil.convertToDateTimeString(otherStart, Locale.ENGLISH)));
    }

    @Test
    void reportHasAGroupPerMonthInTheChosenOrder() throws Exception {
        // months long ago, so that no delivery of this server falls into them
        long start = millis(2001, 1, 15);
        long end = millis(2001, 3, 20);
        // the page posts the order as the localized text of the drop-down
        Boolean ascending = ReportUtil.getSortingOrderBooleanFromStringInEachLanguage("Descending", messageSource,
                Locale.ENGLISH);
        DeliveryMonthlyReportData report = report(start, end, ascending);

        String html = deliveryMonthlyReportManager.createHTMLReport(report);
        String pdf = pdfText(out -> deliveryMonthlyReportManager.createPDFReport(report, out));
        String csv = csv(out -> deliveryMonthlyReportManager.createCSVReport(report, out));

        assertThat(ascending).isFalse();
        // the header labels the dataset count and the period each with its own text
        assertThat(html).contains("Datasets: ", "(Period: ");
        assertThat(pdf).contains(withoutSpace("Datasets:"), withoutSpace("(Period:"));
        assertThat(csv).contains("Datasets: ", "(Period: ");
        assertThat(html).contains("Monthly delivery report", "Deliveries", "Total size", "Security level 4",
                "All deliveries", "SubmitBox deliveries");
        assertThat(html.indexOf("03/2001")).isPositive().isLessThan(html.indexOf("02/2001"));
        assertThat(html.indexOf("02/2001")).isLessThan(html.indexOf("01/2001"));
        assertThat(pdf).contains(withoutSpace("Monthly delivery report"), "03/2001", "01/2001",
                withoutSpace("SubmitBox deliveries"));
        // 3 months of 6 rows; nothing sent in them; senders, recipients and downloads of SubmitBoxes are not counted
        var rows = csv.lines().map(line -> line.replaceAll(",+", ",")).toList();
        assertThat(rows).containsSubsequence("03/2001,", "Security level 1,0,0,0,0,0,0 B",
                "SubmitBox deliveries,n.a.,n.a.,n.a.,0,0,0 B", "All deliveries,0,0,0,0,0,0 B", "02/2001,", "01/2001,");
        assertThat(rows).filteredOn(row -> row.startsWith("Security level ")).hasSize(3 * 4);
    }
}
