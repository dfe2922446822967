/*
 * Builds the fixed column list of the delivery download protocol report for DynamicReports. Each
 * column pairs two message keys, identical here, with a dotted path from the constants below, a
 * data type, left alignment and a final number. List.of returns an immutable list that keeps this
 * order. The class is registered as a Spring bean under a name, although its only method is static
 * and needs no instance.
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
@Component("deliveryDownloadProtocolReportMetaData")
public class DeliveryDownloadProtocolReportMetaDataUtilImpl {
    /**
     * These paths are public so other code can use the same strings that go in as the third
     * constructor argument. Each path has two dot-separated parts.
     */
    public static final String SENDER = "senderUserAddress.address";
    public static final String DOWNLOADER = "downloadUserAddress.address";
    public static final String DOWNLOAD_STARTED_DATE = "downloadStartedDate.date";
    public static final String SUBJECT = "subject.subject";
    public static final String FILE_NAMES = "fileNames.fileNames";
    public static final String IP_ADDRESS = "ipAddress.ipAddress";

    /**
     * Only the download start date column uses dateType, and it gets 80 as its final argument. The
     * IP address column gets 50, and the remaining string columns get 0. A new list is built on
     * each call, so adding a column means adding a constant and an entry here.
     */
    public static List<DynamicReportColumnDefinitionMetaData> createColumnMetadata() {
        return List.of(
                new DynamicReportColumnDefinitionMetaData("report.delivery.protocol.download.column.sender",
                        "report.delivery.protocol.download.column.sender",
                        SENDER, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.protocol.download.column.downloader",
                        "report.delivery.protocol.download.column.downloader",
                        DOWNLOADER, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.protocol.download.column.downloadstartdate",
                        "report.delivery.protocol.download.column.downloadstartdate",
                        DOWNLOAD_STARTED_DATE, type.dateType(), LEFT, 80),
                new DynamicReportColumnDefinitionMetaData("report.delivery.protocol.download.column.subject",
                        "report.delivery.protocol.download.column.subject",
                        SUBJECT, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.protocol.download.column.file_names",
                        "report.delivery.protocol.download.column.file_names",
                        FILE_NAMES, type.stringType(), LEFT, 0),
                new DynamicReportColumnDefinitionMetaData("report.delivery.protocol.download.column.ipaddress",
                        "report.delivery.protocol.download.column.ipaddress",
                        IP_ADDRESS, type.stringType(), LEFT, 50));
    }

}
