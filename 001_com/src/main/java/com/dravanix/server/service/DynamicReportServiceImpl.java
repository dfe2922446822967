/*
 * Builds administrative and per-user reports. Each report is either returned as an HTML string or
 * written as PDF or CSV to a stream the caller supplies. For each report kind, a private builder
 * packs the inputs into a ReportRequestTransferObject, filling only the slots that kind uses and
 * leaving the rest null. It then asks the matching manager for a CachedReportObject, and the
 * public method hands that object to the same manager's HTML, PDF or CSV renderer. Every public
 * call invokes createReport afresh, and every request carries the shared message source for
 * localized text.
 */
package com.dravanix.server.service;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.report.activity.UserActivityReportManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.delivery.download.DeliveryDownloadProtocolReportData;
import com.dravanix.server.manager.report.delivery.download.DeliveryDownloadProtocolReportManager;
import com.dravanix.server.manager.report.delivery.filtered.DeliveryReportManager;
import com.dravanix.server.manager.report.delivery.monthly.DeliveryMonthlyReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.manager.report.usage.UsageReportManager;
import com.dravanix.server.manager.report.users.UsersReportManager;
import com.dravanix.server.util.ReportUtil;

import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("dynamicReportService")
public class DynamicReportServiceImpl extends DefaultDynamicReportServiceImpl {
    /**
     * The HTML download protocol report sets this as its entry limit. The PDF and CSV variants set
     * Integer.MAX_VALUE (2147483647) instead. The field is public, so other code can read the same
     * value.
     */
    public static final int MAX_DL_PROTOCOL_HTML_ENTRIES = 5000;

    /**
     * Field-injected by type. Each manager both builds and renders one report kind, so a report
     * must be rendered by the manager that built it.
     */
    @Autowired
    private UsageReportManager usageReportManager;
    @Autowired
    private DeliveryReportManager deliveryReportManager;
    @Autowired
    private UsersReportManager usersReportManager;
    @Autowired
    private DeliveryMonthlyReportManager deliveryMonthlyReportManager;
    @Autowired
    private UserActivityReportManager userActivityReportManager;
    @Autowired
    private DeliveryDownloadProtocolReportManager deliveryDownloadProtocolReportManager;

    /**
     * Qualified by name to select the "messageSource" bean. It turns localized sort-direction
     * words into a Boolean and is passed in every report request.
     */
    @Autowired
    @Qualifier("messageSource")
    private MessageSource messageSource;

    //<editor-fold desc="Report methods">

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String createDeliveryMonthlyReportHTML(long startDate, long endDate, Locale locale, String sortingDirection, String columnToBeSorted) {
        // Builds the report and then renders it. The PDF and CSV variants below build the same
        // report again and write to the stream instead of returning markup.
        CachedReportObject report = createDeliveryMonthlyReport(startDate, endDate, locale, sortingDirection, columnToBeSorted);
        return deliveryMonthlyReportManager.createHTMLReport(report);
    }

    private CachedReportObject createDeliveryMonthlyReport(long startDate, long endDate, Locale locale, String sortingDirection, String columnToBeSorted) {
        // The sort direction arrives as display text in the caller's language. ReportUtil resolves
        // it to a Boolean through the message source for this locale.
        Boolean sortingOrder = ReportUtil.getSortingOrderBooleanFromStringInEachLanguage(sortingDirection, messageSource, locale);

        // The slots are, in order: user, start, end, search pattern, sort order, sort column,
        // home-dir flag, locale, recipients, two slots every builder here leaves null, message
        // source, and one more null slot. The monthly report fills start, end, sort order, column,
        // locale and message source. It is the only builder that sets the sorting slots.
        ReportRequestTransferObject rrto = new ReportRequestTransferObject(
                null,
                startDate,
                endDate,
                null,
                sortingOrder,
                columnToBeSorted,
                null,
                locale,
                null,
                null,
                null,
                messageSource,
                null
        );
        return deliveryMonthlyReportManager.createReport(rrto);
    }


    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createDeliveryMonthlyReportPDF(long startDate, long endDate, Locale locale, String sortingDirection, String columnToBeSorted, OutputStream os) {
        CachedReportObject report = createDeliveryMonthlyReport(startDate, endDate, locale, sortingDirection, columnToBeSorted);
        deliveryMonthlyReportManager.createPDFReport(report, os);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createDeliveryMonthlyReportCSV(long startDate, long endDate, Locale locale, String sortingDirection, String columnToBeSorted, OutputStream os) {
        CachedReportObject report = createDeliveryMonthlyReport(startDate, endDate, locale, sortingDirection, columnToBeSorted);
        deliveryMonthlyReportManager.createCSVReport(report, os);
    }

    //<editor-fold desc="Delivery Report">

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String createDeliveryReportHTML(List<String> deliveryRecipients, long startDate, long endDate, Locale locale) {
        // The report is filtered by the recipient list and bounded by the caller's start and end
        // values.
        CachedReportObject report = createDeliveryReport(deliveryRecipients, startDate, endDate, locale);
        return deliveryReportManager.createHTMLReport(report);
    }

    private CachedReportObject createDeliveryReport(List<String> deliveryRecipients, long startDate, long endDate, Locale locale) {
        // The recipients go in the ninth slot and the date range in the second and third. Both
        // sorting slots stay null.
        ReportRequestTransferObject rrto = new ReportRequestTransferObject(
                null,
                startDate,
                endDate,
                null,
                null,
                null,
                null,
                locale,
                deliveryRecipients,
                null,
                null,
                messageSource,
                null
        );
        return deliveryReportManager.createReport(rrto);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createDeliveryReportPDF(List<String> deliveryRecipients, long startDate, long endDate, Locale locale, String sortingDirection, String columnToBeSorted, OutputStream os) {
        CachedReportObject report = createDeliveryReport(deliveryRecipients, startDate, endDate, locale);
        deliveryReportManager.createPDFReport(report, os);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createDeliveryReportCSV(List<String> deliveryRecipients, long startDate, long endDate, Locale locale, String sortingDirection, String columnToBeSorted, OutputStream os) {
        CachedReportObject report = createDeliveryReport(deliveryRecipients, startDate, endDate, locale);
        deliveryReportManager.createCSVReport(report, os);
    }

    //</editor-fold>

    //<editor-fold desc="Usage Report">

    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public String createUsageReportHTML(IUser user, long startDate, long endDate, Locale locale) {
        // The usage report is open to ROLE_UI_USER. It is the only builder that passes a user, in
        // the first slot.
        CachedReportObject report = createUsageReport(user, startDate, endDate, locale);
        return usageReportManager.createHTMLReport(report);
    }

    private CachedReportObject createUsageReport(IUser user, long startDate, long endDate, Locale locale) {
        ReportRequestTransferObject rrto = new ReportRequestTransferObject(
                user,
                startDate,
                endDate,
                null,
                null,
                null,
                null,
                locale,
                null,
                null,
                null,
                messageSource,
                null
        );
        return usageReportManager.createReport(rrto);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public void createUsageReportPDF(IUser user, long startDate, long endDate, Locale locale, OutputStream os) {
        CachedReportObject report = createUsageReport(user, startDate, endDate, locale);
        usageReportManager.createPDFReport(report, os);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_UI_USER')")
    public void createUsageReportCSV(IUser user, long startDate, long endDate, Locale locale, OutputStream os) {
        CachedReportObject report = createUsageReport(user, startDate, endDate, locale);
        usageReportManager.createCSVReport(report, os);
    }

    //</editor-fold>

    //<editor-fold desc="Users Report">

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String createUsersReportHTML(String searchPattern, Locale locale, Boolean showHomeDirs) {
        CachedReportObject report = createUsersReport(searchPattern, locale, showHomeDirs);
        return usersReportManager.createHTMLReport(report);
    }

    private CachedReportObject createUsersReport(String searchPattern, Locale locale, Boolean showHomeDirs) {
        // This report takes no date range: start and end are both 0. The search pattern fills the
        // fourth slot and the nullable Boolean home-directory flag the seventh.
        ReportRequestTransferObject rrto = new ReportRequestTransferObject(
                null,
                0,
                0,
                searchPattern,
                null,
                null,
                showHomeDirs,
                locale,
                null,
                null,
                null,
                messageSource,
                null
        );
        return usersReportManager.createReport(rrto);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createUsersReportPDF(String searchPattern, Locale locale, Boolean showHomeDirs, OutputStream os) {
        CachedReportObject report = createUsersReport(searchPattern, locale, showHomeDirs);
        usersReportManager.createPDFReport(report, os);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createUsersReportCSV(String searchPattern, Locale locale, Boolean showHomeDirs, OutputStream os) {
        CachedReportObject report = createUsersReport(searchPattern, locale, showHomeDirs);
        usersReportManager.createCSVReport(report, os);
    }

    //</editor-fold>

    //<editor-fold desc="User Activity Report">

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String createUserActivityReportHTML(Locale locale) {
        CachedReportObject report = createUserActivityReport(locale);
        return userActivityReportManager.createHTMLReport(report);
    }

    private CachedReportObject createUserActivityReport(Locale locale) {
        // The range from 0 to Long.MAX_VALUE spans every non-negative value the start and end
        // slots can hold, so the caller supplies no bound. The locale is the only input.
        ReportRequestTransferObject rrto = new ReportRequestTransferObject(
                null,
                0,
                Long.MAX_VALUE,
                null,
                null,
                null,
                null,
                locale,
                null,
                null,
                null,
                messageSource,
                null
        );
        return userActivityReportManager.createReport(rrto);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createUserActivityReportPDF(Locale locale, OutputStream os) {
        CachedReportObject report = createUserActivityReport(locale);
        userActivityReportManager.createPDFReport(report, os);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createUserActivityReportCSV(Locale locale, OutputStream os) {
        CachedReportObject report = createUserActivityReport(locale);
        userActivityReportManager.createCSVReport(report, os);
    }

    //</editor-fold>

    //<editor-fold desc="Delivery Download Protocol Report">

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String createDeliveryDownloadProtocolReportHTML(List<String> deliveryRecipients, Locale locale) {
        // The HTML variant asks for at most MAX_DL_PROTOCOL_HTML_ENTRIES (5000) entries. The PDF
        // and CSV variants pass Integer.MAX_VALUE.
        CachedReportObject report = createDeliveryDownloadProtocolReport(deliveryRecipients, MAX_DL_PROTOCOL_HTML_ENTRIES, locale);
        return deliveryDownloadProtocolReportManager.createHTMLReport(report);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createDeliveryDownloadProtocolReportPDF(List<String> deliveryRecipients, Locale locale, OutputStream os) {
        CachedReportObject report = createDeliveryDownloadProtocolReport(deliveryRecipients, Integer.MAX_VALUE, locale);
        deliveryDownloadProtocolReportManager.createPDFReport(report, os);
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public void createDeliveryDownloadProtocolReportCSV(List<String> deliveryRecipients, Locale locale, OutputStream os) {
        CachedReportObject report = createDeliveryDownloadProtocolReport(deliveryRecipients, Integer.MAX_VALUE, locale);
        deliveryDownloadProtocolReportManager.createCSVReport(report, os);
    }

    private CachedReportObject createDeliveryDownloadProtocolReport(List<String> deliveryRecipients, int maxEntries, Locale locale) {
        // Uses the same full range as the activity report, plus the recipient list in the ninth
        // slot. The entry limit is not part of the request.
        ReportRequestTransferObject rrto = new ReportRequestTransferObject(
                null,
                0,
                Long.MAX_VALUE,
                null,
                null,
                null,
                null,
                locale,
                deliveryRecipients,
                null,
                null,
                messageSource,
                null
        );
        CachedReportObject cro = deliveryDownloadProtocolReportManager.createReport(rrto);
        // The limit is set on the returned object after createReport has built it, and only when
        // that object is a DeliveryDownloadProtocolReportData. Any other CachedReportObject comes
        // back with no limit set. For example, an HTML call sets 5000 and a CSV call sets
        // 2147483647.
        if (cro instanceof DeliveryDownloadProtocolReportData) {
            ((DeliveryDownloadProtocolReportData) cro).setMaxEntries(maxEntries);
        }
        return cro;
    }

    //</editor-fold>

    //</editor-fold>
}
