/*
 * Builds the seven-column list for the monthly delivery report handed to DynamicReports. Column n
 * uses the key report.deliveryMonthly.column.n twice and the constant COLUMNn as its third
 * argument. A new column therefore needs a constant, an entry in this list and a key following the
 * same pattern. The result of List.of is immutable and keeps column order.
 */
package com.dravanix.webui.reportmetadata;

import static net.sf.dynamicreports.report.builder.DynamicReports.type;
import static net.sf.dynamicreports.report.constant.HorizontalTextAlignment.LEFT;

import com.dravanix.service.DynamicReportColumnDefinitionMetaData;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Component;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Component("deliveryMonthlyReportMetaData")
public class DeliveryMonthlyReportMetaDataUtilImpl {

    /**
     * Each constant is passed as the third constructor argument of the column with the same
     * number. The constants are public so other code can use the same strings.
     */
    public static final String COLUMN1 = "DeliveryType";
    public static final String COLUMN2 = "SenderSum";
    public static final String COLUMN3 = "RecipientSum";
    public static final String COLUMN4 = "DownloadsSum";
    public static final String COLUMN5 = "DeliverySum";
    public static final String COLUMN6 = "FileSum";
    public static final String COLUMN7 = "FileSizeSum";

    /**
     * Every call builds a new list. All seven columns, the sums included, are declared as
     * stringType with left alignment and 0 as their final argument, so only the keys and constants
     * tell them apart.
     */
    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
        return List.of(
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.1",
                        "report.deliveryMonthly.column.1",
                        COLUMN1, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.2",
                        "report.deliveryMonthly.column.2",
                        COLUMN2, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.3",
                        "report.deliveryMonthly.column.3",
                        COLUMN3, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.4",
                        "report.deliveryMonthly.column.4",
                        COLUMN4, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.5",
                        "report.deliveryMonthly.column.5",
                        COLUMN5, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.6",
                        "report.deliveryMonthly.column.6",
                        COLUMN6, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.deliveryMonthly.column.7",
                        "report.deliveryMonthly.column.7",
                        COLUMN7, type.stringType(), LEFT, 0));
    }
}
