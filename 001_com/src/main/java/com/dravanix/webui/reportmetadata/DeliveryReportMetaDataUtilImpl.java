/*
 * Builds the ten-column list for the delivery report used with DynamicReports. Column n takes its
 * keys from report.delivery.column.n and its third argument from COLUMNn. Column 8 is the
 * exception: its second key ends in .jsp and so differs from the first. The class is a Spring bean
 * named deliveryReportMetaData, yet its only method is static and needs no instance.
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
@Component("deliveryReportMetaData")
public class DeliveryReportMetaDataUtilImpl {

    /**
     * COLUMN4 is a three-part dotted path while the others are single names. All are public so
     * other code can use the same strings that are passed as third constructor argument.
     */
    public static final String COLUMN1 = "senderAddress";
    public static final String COLUMN2 = "recipientAddress";
    public static final String COLUMN3 = "createdDate";
    public static final String COLUMN4 = "delivery.message.subject";
    public static final String COLUMN5 = "fileNameOfNodes";
    public static final String COLUMN6 = "fileSizeString";
    public static final String COLUMN7 = "amountDownloadTickets";
    public static final String COLUMN8 = "lastDownload";
    public static final String COLUMN9 = "securityLevel";
    public static final String COLUMN10 = "deliveryType";

    /**
     * Types differ per column. Created date and last download use dateType with 80 as last
     * argument. Download ticket count and security level use integerType. File names get 150, and
     * the remaining string columns get 0. All ten align left. List.of returns an immutable list in
     * the order shown, rebuilt on each call.
     */
    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
        return List.of(
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.1",
                        "report.delivery.column.1",
                        COLUMN1, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.2",
                        "report.delivery.column.2",
                        COLUMN2, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.3",
                        "report.delivery.column.3",
                        COLUMN3, type.dateType(), LEFT, 80),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.4",
                        "report.delivery.column.4",
                        COLUMN4, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.5",
                        "report.delivery.column.5",
                        COLUMN5, type.stringType(), LEFT, 150),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.6",
                        "report.delivery.column.6",
                        COLUMN6, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.7",
                        "report.delivery.column.7",
                        COLUMN7, type.integerType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.8",
                        "report.delivery.column.8.jsp",
                        COLUMN8, type.dateType(), LEFT, 80),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.9",
                        "report.delivery.column.9",
                        COLUMN9, type.integerType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.column.10",
                        "report.delivery.column.10",
                        COLUMN10, type.stringType(), LEFT, 0));
    }
}
