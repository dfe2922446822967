/*
 * Defines the six columns of the activity report as enum constants and turns them into
 * DynamicReports column definitions. Each constant carries a key name, a position from 1 to 6, a
 * sort flag, a data type, an alignment and a width. All six are left-aligned strings.
 * createColumnMetadata gets the constants through ReportColumnMetadataUtils and converts that list
 * into definition objects.
 */
package com.dravanix.webui.reportmetadata;

import static net.sf.dynamicreports.report.builder.DynamicReports.type;
import static net.sf.dynamicreports.report.constant.HorizontalTextAlignment.LEFT;

import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.IReportColumnMetadata;
import com.dravanix.service.ReportColumnMetadataUtils;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor
public enum ActivityReportMetadataUtilImpl implements IReportColumnMetadata {

    COLUMN1_DATAROOM_NAME("dataroomName", 1, false, type.stringType(), LEFT, 0),
    COLUMN2_HAPPENDAT("happenedAt", 2, false, type.stringType(), LEFT, 0),
    COLUMN3_FILENAME("filename", 3, false, type.stringType(), LEFT, 0),
    COLUMN4_FILE_ACTIVITY("activity", 4, false, type.stringType(), LEFT, 0),
    COLUMN5_AUTHOR("author", 5, false, type.stringType(), LEFT, 0),
    COLUMN6_FILE_PATH("filePath", 6, false, type.stringType(), LEFT, 0);

    @Getter
    private String keyName;
    @Getter
    private int index;
    @Getter
    private boolean isSortColumn;
    @Getter
    private AbstractDataType<?, ?> dataType;
    @Getter
    private HorizontalTextAlignment horizontalTextAlignment;
    @Getter
    private int width;

    @Override
    public String getMessageKeyPrefix() {
        return "report.activity.column.";
    }

    @Override
    public boolean isColumnUsedForSorting() {
        return isSortColumn;
    }

    /**
     * ReportColumnMetadataUtils supplies this enum's column list when given only the enum class.
     */
    private static List<ActivityReportMetadataUtilImpl> getColumns() {
        return ReportColumnMetadataUtils.getColumns(ActivityReportMetadataUtilImpl.class);
    }

    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
        return ReportColumnMetadataUtils.createDynamicReportColumnMetadata(getColumns());
    }

}
