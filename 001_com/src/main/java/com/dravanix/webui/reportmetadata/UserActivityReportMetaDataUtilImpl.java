/*
 * Builds the fixed column layout of the user activity report as twelve
 * DynamicReportColumnDefinitionMetaData entries. Each entry combines a message key, given twice,
 * with a field name, a DynamicReports data type, centred alignment and width 0. The list is
 * assembled anew on each call to the static method, and no state is kept between calls.
 */
package com.dravanix.webui.reportmetadata;

import static net.sf.dynamicreports.report.builder.DynamicReports.type;
import static net.sf.dynamicreports.report.constant.HorizontalTextAlignment.CENTER;

import com.dravanix.service.DynamicReportColumnDefinitionMetaData;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Marked as a Spring component, but its constructor is private and its only method is static, so
 * callers use createColumnMetadata directly.
 */
@Component
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class UserActivityReportMetaDataUtilImpl
{
    /**
     * Field names placed in the definitions; the number in each constant's name matches its
     * position in the list and the suffix of its message key, so COLUMN4 sits fourth under
     * "report.user.activity.column.4".
     */
    private static final String COLUMN1 = "address";
    private static final String COLUMN2 = "username";
    private static final String COLUMN3 = "licenseType";
    private static final String COLUMN4 = "userCreationDate";
    /**
     * Like the other login, download and upload timestamps, this column uses dateYearToSecondType,
     * so values are shown down to the second.
     */
    private static final String COLUMN5 = "secondLastLogin";
    private static final String COLUMN6 = "lastLogin";
    /**
     * COLUMN7 and COLUMN8 are the only boolean columns; all the rest are strings or date-times.
     */
    private static final String COLUMN7 = "active";
    private static final String COLUMN8 = "e2eEnabled";
    private static final String COLUMN9 = "lastDownload";
    private static final String COLUMN10 = "lastUpload";
    private static final String COLUMN11 = "company";
    private static final String COLUMN12 = "position";

    /**
     * Both key arguments of every entry are the same string here, whereas the users report passes
     * a second key ending in ".jsp".
     */
    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata()
    {
        // List.of returns an unmodifiable list, so callers must copy it before adding, removing or
        // reordering columns; the entries keep the order written here, which is the column order
        // handed on.
        return List.of(
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.1",
                        "report.user.activity.column.1",
                        COLUMN1, type.stringType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.2",
                        "report.user.activity.column.2",
                        COLUMN2, type.stringType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.3",
                        "report.user.activity.column.3",
                        COLUMN3, type.stringType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.4",
                        "report.user.activity.column.4",
                        COLUMN4, type.dateYearToSecondType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.5",
                        "report.user.activity.column.5",
                        COLUMN5, type.dateYearToSecondType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.6",
                        "report.user.activity.column.6",
                        COLUMN6, type.dateYearToSecondType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.7",
                        "report.user.activity.column.7",
                        COLUMN7, type.booleanType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.8",
                        "report.user.activity.column.8",
                        COLUMN8, type.booleanType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.9",
                        "report.user.activity.column.9",
                        COLUMN9, type.dateYearToSecondType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.10",
                        "report.user.activity.column.10",
                        COLUMN10, type.dateYearToSecondType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.11",
                        "report.user.activity.column.11",
                        COLUMN11, type.stringType(), CENTER, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.user.activity.column.12",
                        "report.user.activity.column.12",
                        COLUMN12, type.stringType(), CENTER, 0)
        );
    }
}
