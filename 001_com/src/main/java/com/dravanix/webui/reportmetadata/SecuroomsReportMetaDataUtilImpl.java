/*
 * Describes the columns of the Securooms report as enum constants, each carrying a key name, a
 * position index, a sort flag, a DynamicReports data type, a text alignment and a width, set
 * through the Lombok all-arguments constructor in field order. The static methods pass the enum to
 * ReportColumnMetadataUtils, first to collect the constants and then to turn them into column
 * definitions.
 */
package com.dravanix.webui.reportmetadata;

import static net.sf.dynamicreports.report.builder.DynamicReports.type;
import static net.sf.dynamicreports.report.constant.HorizontalTextAlignment.LEFT;

import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.IReportColumnMetadata;
import com.dravanix.service.ReportColumnMetadataUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

/**
 * MetaData for report columns.
 *
 */
@Getter
@AllArgsConstructor
@NoArgsConstructor
public enum SecuroomsReportMetaDataUtilImpl implements IReportColumnMetadata
{
    /**
     * Of the twelve constants, only COLUMN_NAME, COLUMN_TYPE and COLUMN_CREATED_AT set the sort
     * flag to true.
     */
    COLUMN_NAME("name", 1, true, type.stringType(), LEFT, 0),
    COLUMN_TYPE("encrypted", 2, true, type.stringType(), LEFT, 0),
    COLUMN_CREATED_BY("createdBy", 3, false, type.stringType(), LEFT, 0),
    /**
     * This is the only date-typed column and the only one with a nonzero width, 110; every other
     * constant passes 0.
     */
    COLUMN_CREATED_AT("createdAt", 4, true, type.dateType(), LEFT, 110),
    COLUMN_TOTAL_USERS("totalUsers", 5, false, type.integerType(), LEFT, 0),
    COLUMN_OWNERS("owners", 6, false, type.stringType(), LEFT, 0),
    COLUMN_EDITORS("editors", 7, false, type.stringType(), LEFT, 0),
    COLUMN_VIEWERS("viewers", 8, false, type.stringType(), LEFT, 0),
    COLUMN_PREVIEWERS("previewers", 9, false, type.stringType(), LEFT, 0),
    COLUMN_FILE_COUNT("totalFileCount", 10, false, type.longType(), LEFT, 0),
    /**
     * The size is carried as a string, while the count on the line above is a long.
     */
    COLUMN_FILE_SIZE("totalFileSize", 11, false, type.stringType(), LEFT, 0),
    COLUMN_DELETION_PERIOD("deletionPeriod", 12, false, type.stringType(), LEFT, 0);

    private String keyName;
    private int index;
    private boolean isSortColumn;
    private AbstractDataType<?, ?> dataType;
    private HorizontalTextAlignment horizontalTextAlignment;
    private int width;

    /**
     * One prefix is shared by every constant, since the constants hold no message key of their
     * own.
     */
    @Override
    public String getMessageKeyPrefix()
    {
        return "report.securoom.column.";
    }

    /**
     * Answers from the sort flag passed as the third constructor argument.
     */
    @Override
    public boolean isColumnUsedForSorting()
    {
        return isSortColumn;
    }

    /**
     * Hands this enum's class object to ReportColumnMetadataUtils to build the list of constants.
     */
    public static List<SecuroomsReportMetaDataUtilImpl> getColumns()
    {
        return ReportColumnMetadataUtils.getColumns(SecuroomsReportMetaDataUtilImpl.class);
    }

    /**
     * Builds the definitions from getColumns(), so both static methods work on the same constants.
     */
    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata()
    {
        return ReportColumnMetadataUtils.createDynamicReportColumnMetadata(
                getColumns());
    }
}
