/*
 * Builds the fixed column layout of the users report as eight
 * DynamicReportColumnDefinitionMetaData entries. Each entry pairs a message key with a second key
 * ending in ".jsp", plus a field name, a DynamicReports data type, left alignment and width 0. The
 * field-name constants are public, so other code can refer to the same names.
 */
package com.dravanix.webui.reportmetadata;

import static net.sf.dynamicreports.report.builder.DynamicReports.type;
import static net.sf.dynamicreports.report.constant.HorizontalTextAlignment.LEFT;

import com.dravanix.service.DynamicReportColumnDefinitionMetaData;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Registered under the bean name "usersReportMetaData", though its constructor is private and its
 * only method is static.
 */
@Component("usersReportMetaData")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class UsersReportMetaDataUtilImpl
{
    /**
     * The numbering skips 3, 5 and 6, and each message key reuses its constant's number, so
     * COLUMN4 maps to "report.users.column.4" rather than to the third position.
     */
    public static final String COLUMN1 = "address";
    public static final String COLUMN2 = "userEmail";
    /**
     * The storage usage is supplied already formatted as text, so this column is a string type and
     * not a number.
     */
    public static final String COLUMN4 = "currentStorageUsageAsString";
    /**
     * COLUMN7 and COLUMN8 are the only date-time columns here, shown to the second.
     */
    public static final String COLUMN7 = "createdDate";
    public static final String COLUMN8 = "currentLoginDate";
    public static final String COLUMN9 = "identityProvider";
    public static final String COLUMN10 = "language";
    public static final String COLUMN11 = "userGroups";

    /**
     * All eight entries are left-aligned with width 0, unlike the centred columns of the user
     * activity report.
     */
    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata()
    {
        // List.of gives an unmodifiable list in the order written, so changing the column order or
        // set means editing this call.
        return List.of(
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.1",
                        "report.users.column.1.jsp",
                        COLUMN1, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.2",
                        "report.users.column.2.jsp",
                        COLUMN2, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.4",
                        "report.users.column.4.jsp",
                        COLUMN4, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.7",
                        "report.users.column.7.jsp",
                        COLUMN7, type.dateYearToSecondType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.8",
                        "report.users.column.8.jsp",
                        COLUMN8, type.dateYearToSecondType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.9",
                        "report.users.column.9.jsp",
                        COLUMN9, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.10",
                        "report.users.column.10.jsp",
                        COLUMN10, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData(
                        "report.users.column.11",
                        "report.users.column.11.jsp",
                        COLUMN11, type.stringType(), LEFT, 0)
        );
    }
}
