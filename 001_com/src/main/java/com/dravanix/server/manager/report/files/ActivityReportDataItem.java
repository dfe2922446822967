package com.dravanix.server.manager.report.files;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.server.util.ReportUtil;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Holds all the data for each line in the activity report.
 * Implements methods required by JRBeanCollectionDataSource.
 */
@AllArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
@ToString
public final class ActivityReportDataItem
{
    /**
     * This gives month and day without leading zeros, a two-digit year and a 12-hour clock with an
     * AM/PM marker.
     */
    public static final String DATE_TIME_PATTERN = "M/d/yy, h:mm a";

    @NonNull
    private String dataroomName;

    @NonNull
    private UniformPreciseTime happenedAt;

    /**
     * This may be null, and its getter then returns the ReportUtil.returnValueOrNA result.
     */
    private String filename;

    @NonNull
    private String activity;

    @NonNull
    private String author;

    /**
     * The path to the file being reported on.
     */
    private String filePath;

    /**
     * Provides a report specific string representation of the happenedAt field.
     * The format of the timestamp is not language specific; it always uses
     * {@link Locale#US} and the system default time zone.
     *
     * @return String containing the formatted timestamp of the activity
     * record.
     */
    public String getHappenedAt()
    {
        // Locale.US fixes the AM/PM text, but the system zone makes the output depend on the
        // server's time zone.
        return DateTimeFormatter.ofPattern(DATE_TIME_PATTERN)
            .withLocale(Locale.US)
            .format(happenedAt.getTime().atZone(ZoneId.systemDefault()));
    }

    /**
     * Replaces the Lombok generated getter.
     *
     * @return the value as normalized by {@link ReportUtil#returnValueOrNA}.
     */
    public String getDataroomName()
    {
        return ReportUtil.returnValueOrNA(this.dataroomName);
    }

    /**
     * Replaces the Lombok generated getter.
     *
     * @return the value as normalized by {@link ReportUtil#returnValueOrNA}.
     */
    public String getFilePath()
    {
        return ReportUtil.returnValueOrNA(this.filePath);
    }

    /**
     * Replaces the Lombok generated getter.
     *
     * @return the value as normalized by {@link ReportUtil#returnValueOrNA}.
     */
    public String getFilename()
    {
        return ReportUtil.returnValueOrNA(this.filename);
    }
}
