/*
 * Builds localized rows for the dataroom activity report from raw activity records.
 * findDataroomActivityDetails asks the DataroomActivityReportDetails store for one page of records
 * in a date range. It keeps ACTIVITY_LOG records only when the classification flag is on, and
 * turns each record into an ActivityReportDataItem. The label for each record comes from
 * getActivityType, which routes on the record's activity column to the file-activity, activity-log
 * or dataroom-activity message builders, all resolving keys through the MessageSource and Locale
 * passed in. The two release flags are fixed at construction, and the count methods pass straight
 * through to the store.
 */
package com.dravanix.reporting.domain.activity.application;

import com.dravanix.dataroom.domain.activity.model.ActivityLogType;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivityType;
import com.dravanix.dataroom.domain.file.model.DataroomActivityType;
import com.dravanix.reporting.domain.activity.infrastructure.DataroomActivityReportDetail;
import com.dravanix.reporting.domain.activity.infrastructure.DataroomActivityReportDetails;
import com.dravanix.server.manager.report.files.ActivityReportDataItem;
import com.dravanix.server.manager.report.generic.ReportDateRangeFilters;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.MessageSource;
import org.springframework.data.domain.Pageable;

@AllArgsConstructor
public class ActivityReportService {

    /**
     * Message keys for the report labels, resolved through the MessageSource each public call
     * receives; some of them take positional arguments such as a version number or old and new
     * values.
     */
    public static final String REPORT_ACTIVITY_SYSTEM_DELETION_ROUTINE = "report.activity.systemDeletionRoutine";
    public static final String REPORT_ACTIVITY_FILE_DOWNLOAD = "report.activity.file.download";
    public static final String REPORT_ACTIVITY_FILE_DOWNLOAD_VERSIONING = "report.activity.file.download.versioning";
    public static final String REPORT_ACTIVITY_FILE_VIEW = "report.activity.file.view";
    public static final String REPORT_ACTIVITY_FILE_UPLOAD = "report.activity.file.upload";
    public static final String REPORT_ACTIVITY_FILE_EDIT = "report.activity.file.edit";
    public static final String REPORT_ACTIVITY_FILE_VERSIONING_UPLOAD = "report.activity.file.versioning.upload";
    public static final String REPORT_ACTIVITY_FILE_DELETE = "report.activity.file.delete";
    public static final String REPORT_ACTIVITY_UNKNOWN = "report.activity.unknown";
    public static final String REPORT_ACTIVITY_DATAROOM_ADDED = "report.activity.dataroom.added";
    public static final String REPORT_ACTIVITY_DATAROOM_UPDATED = "report.activity.dataroom.updated";
    public static final String REPORT_ACTIVITY_DATAROOM_REMOVED = "report.activity.dataroom.removed";

    public static final String REPORT_ACTIVITY_FILE_VERSION_DOWNLOAD = "report.activity.file.version.download";

    public static final String REPORT_ACTIVITY_FILE_CLASSIFICATION_SET = "report.activity.file.classification.set";
    public static final String REPORT_ACTIVITY_FILE_CLASSIFICATION_CHANGED = "report.activity.file.classification.changed";
    public static final String REPORT_ACTIVITY_FILE_CLASSIFICATION_DELETED = "report.activity.file.classification.deleted";
    /**
     * Not a complete key: the stored classification value of the record is appended, so a value v
     * is looked up as this prefix followed by v, and the localized result is then passed as the
     * argument of the set, changed or deleted message.
     */
    public static final String REPORT_ACTIVITY_FILE_CLASSIFICATION_VALUES_PREFIX = "report.activity.classification.values.";

    public static final String REPORT_ACTIVITY_FILE_STATUS_SET = "report.activity.file.status.set";
    public static final String REPORT_ACTIVITY_FILE_STATUS_CHANGED = "report.activity.file.status.changed";
    public static final String REPORT_ACTIVITY_FILE_STATUS_DELETED = "report.activity.file.status.deleted";
    /**
     * Works like the classification prefix, but for status values.
     */
    public static final String REPORT_ACTIVITY_FILE_STATUS_VALUES_PREFIX = "report.activity.status.values.";


    /**
     * Source of the raw report rows and counts; this class only formats what it returns.
     */
    private final DataroomActivityReportDetails dataroomActivityReportDetails;

    /**
     * When true, upload and download labels use the versioning keys and carry the record's version
     * number as an argument.
     */
    private final boolean releaseFlagsDataroomVersioning;
    /**
     * When false, records whose activity is ACTIVITY_LOG are dropped from the report.
     */
    private final boolean releaseFlagsDataroomClassification;



    /**
     * Returns one page of report items for the date range, in the order the store returns them.
     */
    public List<ActivityReportDataItem> findDataroomActivityDetails(ReportDateRangeFilters reportDateRangeFilters, Pageable pageable, MessageSource messageSource, Locale locale) {
        // The flag filter runs after the page has been fetched, so with the classification flag
        // off a page can hold fewer items than the requested page size.
        return dataroomActivityReportDetails.findDataroomActivityDetails(reportDateRangeFilters.from(), reportDateRangeFilters.to(), pageable)
                .stream()
                .filter(detail -> this.releaseFlagsDataroomClassification || !detail.activity().equals("ACTIVITY_LOG"))
                .map(detail ->
                    new ActivityReportDataItem(
                            detail.dataroomName(),
                            detail.happenedAt(),
                            detail.fileName(),
                            getActivityType(detail, messageSource, locale),
                            extractAuthor(detail.userEmail(), messageSource, locale),
                            detail.filePath()
                    )
                ).toList();
    }

    /**
     * A null email is shown as the localized system deletion routine label; that message is only
     * looked up when the email is null.
     */
    private String extractAuthor(String userEmail, MessageSource messageSource, Locale locale) {
        return Objects.requireNonNullElseGet(userEmail, () -> messageSource.getMessage(REPORT_ACTIVITY_SYSTEM_DELETION_ROUTINE, null, locale));
    }

    /**
     * Chooses the label builder by the activity literal that the store's query writes for each
     * source table.
     */
    private String getActivityType(DataroomActivityReportDetail dataroomActivityReportDetail, MessageSource messageSource, Locale locale) {
        if(dataroomActivityReportDetail.activity().equals("FILE_ACTIVITY")) {
            return getFileActivityType(dataroomActivityReportDetail, messageSource, locale);
        } else if (dataroomActivityReportDetail.activity().equals("ACTIVITY_LOG")) {
            return getFileLabelMessage(dataroomActivityReportDetail, messageSource, locale);
        }

        // Any other activity value, which in the store's query is DATAROOM_ACTIVITY, is handled as
        // a dataroom activity, so its type must name a DataroomActivityType constant or valueOf
        // throws IllegalArgumentException.
        return getDataroomActivityType(dataroomActivityReportDetail.type(), dataroomActivityReportDetail.previousValue(), dataroomActivityReportDetail.newValue(), messageSource, locale);
    }

    private String getFileLabelMessage(DataroomActivityReportDetail activity, MessageSource messageSource, Locale locale) {
        // valueOf throws IllegalArgumentException if the stored event type is not an
        // ActivityLogType constant name.
        var type = ActivityLogType.valueOf(activity.type());

        // Set labels use only the new value, changed labels use both values, and deleted labels
        // use only the previous value; each value is first translated through the matching values
        // prefix.
        if (type == ActivityLogType.CLASSIFICATION_SET) {
            var message = messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_VALUES_PREFIX + activity.newValue(), null, locale);
            return messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_SET, new Object[]{message}, locale);
        } else if (type == ActivityLogType.CLASSIFICATION_CHANGED) {
            var previousMessage = messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_VALUES_PREFIX + activity.previousValue(), null, locale);
            var newMessage = messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_VALUES_PREFIX + activity.newValue(), null, locale);
            return messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_CHANGED, new Object[]{previousMessage, newMessage}, locale);
        } else if (type == ActivityLogType.CLASSIFICATION_DELETED) {
            var message = messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_VALUES_PREFIX + activity.previousValue(), null, locale);
            return messageSource.getMessage(REPORT_ACTIVITY_FILE_CLASSIFICATION_DELETED, new Object[]{message}, locale);
        } else if (type == ActivityLogType.STATUS_SET) {
            var message = messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_VALUES_PREFIX + activity.newValue(), null, locale);
            return messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_SET, new Object[]{message}, locale);
        } else if (type == ActivityLogType.STATUS_CHANGED) {
            var previousMessage = messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_VALUES_PREFIX + activity.previousValue(), null, locale);
            var newMessage = messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_VALUES_PREFIX + activity.newValue(), null, locale);
            return messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_CHANGED, new Object[]{previousMessage, newMessage}, locale);
        } else {
            // Every type not matched above ends here and gets the status-deleted label built from
            // the previous value.
            var message = messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_VALUES_PREFIX + activity.previousValue(), null, locale);
            return messageSource.getMessage(REPORT_ACTIVITY_FILE_STATUS_DELETED, new Object[]{message}, locale);
        }
    }

    private String getDataroomActivityType(String type, String previousValue, String newValue, MessageSource messageSource, Locale locale) {
        // The switch has no default, so the compiler requires these cases to cover every
        // DataroomActivityType constant; adding a constant means adding a case here.
        return switch (DataroomActivityType.valueOf(type)) {
            case DELETION_PERIOD_ADDED ->
                    messageSource.getMessage(REPORT_ACTIVITY_DATAROOM_ADDED, new Object []{newValue}, locale);
            // The update message gets both values, with a missing previous value shown as zero.
            case DELETION_PERIOD_UPDATED ->
                    messageSource.getMessage(REPORT_ACTIVITY_DATAROOM_UPDATED, createArgsForDeletionPeriodUpdated(previousValue, newValue), locale);
            case DELETION_PERIOD_REMOVED ->
                    messageSource.getMessage(REPORT_ACTIVITY_DATAROOM_REMOVED, new Object []{previousValue}, locale);
        };
    }

    /**
     * Substitutes the string 0 for a null previous value: (null, "30") yields {"0", "30"} and
     * ("10", "30") yields {"10", "30"}; the new value is passed unchanged.
     */
    private Object[] createArgsForDeletionPeriodUpdated(String previousValue, String newValue) {
        var previousOrZero = previousValue == null ? "0" : previousValue;
        return new Object[] {previousOrZero, newValue};
    }

    /**
     * Total over all time as the store reports it, without any date filter.
     */
    public long getActivitiesCount() {
        return dataroomActivityReportDetails.getTotalCount();
    }

    /**
     * Count for a date range; whether activity-log rows are included is decided inside the store
     * by its own copy of the classification flag.
     */
    public int getActivitiesCountByDateRange(ReportDateRangeFilters reportDateRangeFilters) {
        return dataroomActivityReportDetails.getTotalCountByDateRange(reportDateRangeFilters);
    }

    private String getFileActivityType(DataroomActivityReportDetail activity, MessageSource messageSource, Locale locale) {
        // valueOf throws IllegalArgumentException for a type that is not a FileActivityType
        // constant; a constant with no case below falls to the default and gets the
        // unknown-activity label.
        return switch (FileActivityType.valueOf(activity.type())) {
            case DOWNLOAD ->
                    getDownloadMessage(activity, messageSource, locale);
            case VIEW ->
                messageSource.getMessage(REPORT_ACTIVITY_FILE_VIEW, null, locale);
            case UPLOAD ->
                    getUploadMessage(activity, messageSource, locale);
            case EDIT ->
                messageSource.getMessage(REPORT_ACTIVITY_FILE_EDIT, null, locale);
            case DELETE ->
                messageSource.getMessage(REPORT_ACTIVITY_FILE_DELETE, null, locale);
            case VERSION_DOWNLOAD ->
                getDownloadVersionMessage(activity, messageSource, locale);
            default ->
                messageSource.getMessage(REPORT_ACTIVITY_UNKNOWN, null, locale);
        };
    }

    /**
     * With versioning on, the record's version fills the message argument; otherwise the plain
     * upload key is used without arguments.
     */
    @NotNull
    private String getUploadMessage(DataroomActivityReportDetail activity, MessageSource messageSource, Locale locale) {
        return releaseFlagsDataroomVersioning ? messageSource.getMessage(REPORT_ACTIVITY_FILE_VERSIONING_UPLOAD, new Object[]{activity.version()}, locale)
                : messageSource.getMessage(REPORT_ACTIVITY_FILE_UPLOAD, null, locale);
    }

    /**
     * Same choice as for uploads, between the versioned and the plain download key.
     */
    @NonNull
    private String getDownloadMessage(DataroomActivityReportDetail activity, MessageSource messageSource, Locale locale) {
        return releaseFlagsDataroomVersioning ? messageSource.getMessage(REPORT_ACTIVITY_FILE_DOWNLOAD_VERSIONING, new Object[]{activity.version()}, locale)
                : messageSource.getMessage(REPORT_ACTIVITY_FILE_DOWNLOAD, null, locale);
    }

    /**
     * With versioning off, a version download is labelled as an ordinary download.
     */
    @NonNull
    private String getDownloadVersionMessage(DataroomActivityReportDetail activity, MessageSource messageSource, Locale locale) {
        return releaseFlagsDataroomVersioning ? messageSource.getMessage(REPORT_ACTIVITY_FILE_VERSION_DOWNLOAD, new Object[]{activity.version()}, locale)
                : messageSource.getMessage(REPORT_ACTIVITY_FILE_DOWNLOAD, null, locale);
    }
}
