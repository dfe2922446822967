/*
 * Spring component that turns a UsageReportData into HTML or PDF through DynamicReports and
 * JasperReports. createReport loads the data object. createDataSource flattens it into six rows of
 * type, indicator and quantity text, labelled through the message source in the request's locale.
 * Each export first writes the user name, dates and locale into the shared UsageReportTemplate,
 * then builds the report from that template, then attaches the data source. Both export methods
 * are synchronized because the single template bean holds per-report title and footer state
 * between those steps.
 */
package com.dravanix.server.manager.report.usage;

import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.util.FileUtil;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.jasper.builder.export.JasperHtmlExporterBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.group.CustomGroupBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class UsageReportManager extends AbstractReportManager {

	/**
	 * Message keys for the two row groups: the storage figures and the delivery counts.
	 */
	private static final String REPORT_USER_DATA = "report.user.data";
	private static final String REPORT_USER_DELIVERIES = "report.user.deliveries";
	/**
	 * One template instance is shared by every report this bean builds, and its title and footer
	 * are rewritten for each report.
	 */
	@Autowired
	@Getter
	protected UsageReportTemplate reportTemplate;
	@Autowired
	private IQuotaManager quotaManager;

	@Override
	protected boolean addSumsToColumns(final JasperReportBuilder jasperReportBuilder,final TextColumnBuilder<?> currentColumn, final List<TextColumnBuilder<?>> columnList, final DynamicReportColumnDefinitionMetaData userColumn, final CachedReportObject report){
		// No sum rows are added to any column.
		return false;
	}

	@Override
	protected JRDataSource createDataSource(final ICachedReportObject report) {
		final UsageReportData usageReportData=(UsageReportData)report;
		final ReportRequestTransferObject reportRequestTransferObject = usageReportData.getReportRequestTransferObject();
		// The field names must match the column bindings in initReportBuilder. "type" carries the
		// group label and is not a column of its own.
		final DRDataSource source = new DRDataSource("type","indicator","quantity");

		// add data
		source.add(messageSource.getMessage(REPORT_USER_DATA,null, reportRequestTransferObject.getLocale()),messageSource.getMessage("report.user.assignedStorage",null, reportRequestTransferObject.getLocale()),FileUtil.bytesToString(usageReportData.getAssignedStorage()));
		source.add(messageSource.getMessage(REPORT_USER_DATA,null, reportRequestTransferObject.getLocale()),messageSource.getMessage("report.user.usedStorage",null, reportRequestTransferObject.getLocale()),usageReportData.getUsedStorageAndPercentage());
		source.add(messageSource.getMessage(REPORT_USER_DATA,null, reportRequestTransferObject.getLocale()),messageSource.getMessage("report.user.availableStorage",null, reportRequestTransferObject.getLocale()),usageReportData.getAvailableStorageAndPercentage());
		source.add(messageSource.getMessage(REPORT_USER_DELIVERIES,null, reportRequestTransferObject.getLocale()),messageSource.getMessage("report.user.sentItems",null, reportRequestTransferObject.getLocale()),usageReportData.getSentDeliveryCount().toString());
		source.add(messageSource.getMessage(REPORT_USER_DELIVERIES,null, reportRequestTransferObject.getLocale()),messageSource.getMessage("report.user.receivedItems",null, reportRequestTransferObject.getLocale()),usageReportData.getReceivedDeliveryCount().toString());
		source.add(messageSource.getMessage(REPORT_USER_DELIVERIES,null, reportRequestTransferObject.getLocale()),messageSource.getMessage("report.user.receivedItemsSubmitBox",null, reportRequestTransferObject.getLocale()),usageReportData.getReceivedSubmitboxCount().toString());
		return source;
	}

	@Override
	public synchronized String createHTMLReport(final ICachedReportObject report) {
		// The data source is built before the availability check. When the request has no user, an
		// empty string is returned and the template is not touched.
		final JRDataSource dataSource = createDataSource(report);
		if (!report.isDataAvailable()) {
			return "";
		}
		final StringWriter stringWriterHTML = new StringWriter();
		final Writer outputWriterHTML = stringWriterHTML;
		final JasperHtmlExporterBuilder htmlExporter = DynamicReports.export.htmlExporter(outputWriterHTML).setCharacterEncoding(StandardCharsets.UTF_8.name()).setOutputImagesToDir(false);
		JasperReportBuilder reportBuilder;
		try {
			// The template data must be set before initReportBuilder, because the builder takes
			// the title and footer components from the template.
			setDataInReportTemplate(report);
			reportBuilder = initReportBuilder();
			reportBuilder.setDataSource(dataSource);
			reportBuilder.toHtml(htmlExporter);
		} catch (final DRException e) {
			log.error("Error creating Html Report ", e);
			// The checked DRException is logged and rethrown unchecked, so callers see an
			// IllegalStateException.
			throw new IllegalStateException("Error creating Html Report", e);
		}

		return outputWriterToStringHtml(outputWriterHTML);
	}


	@Override
	public CachedReportObject createReport(final ReportRequestTransferObject reportRequestTransferObject) {
		// deliveryRepository is inherited rather than declared here; the new object loads its
		// figures in its constructor.
		return new UsageReportData(reportRequestTransferObject,quotaManager,deliveryRepository);
	}



	@Override
	public synchronized void createPDFReport(final CachedReportObject cachedReportObject, final OutputStream out) {
		// This path has no availability check, so the request must carry a user:
		// setDataInReportTemplate reads that user's name.
		setDataInReportTemplate(cachedReportObject);
		final JasperReportBuilder reportBuilder = initReportBuilder();
		reportBuilder.setDataSource(createDataSource(cachedReportObject));
		ReportUtil.createPDFFromJasperReport(reportBuilder,out);
	}

	@Override
	protected List<DynamicReportColumnDefinitionMetaData> getMetaData() {
		// No dynamic column metadata is returned; the column layout is fixed in initReportBuilder.
		final List<DynamicReportColumnDefinitionMetaData> metaDataList = Collections.emptyList();

		return metaDataList;
	}

	@Override
	protected JasperReportBuilder initReportBuilder() {
		final JasperReportBuilder reportBuilder = new JasperReportBuilder();
		reportBuilder.setPageMargin(DynamicReports.margin(30));
		reportBuilder.setTemplate(reportTemplate.getReportTemplateBuilder());
		reportBuilder.setDetailEvenRowStyle(reportTemplate.getEvenstyle());
		reportBuilder.setTemplate(reportTemplate.getReportTemplateBuilder());

		// Only indicator and quantity are columns, and the quantity is centred. Column titles are
		// hidden on the next step.
		reportBuilder.columns(
				DynamicReports.col.column("Indicator", "indicator", DynamicReports.type.stringType()),
				DynamicReports.col.column("Quantity", "quantity", DynamicReports.type.stringType()).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER));
		reportBuilder.setShowColumnTitle(false);

		final CustomGroupBuilder groupBuilderAndStyle = reportTemplate.getGroupBuilderAndStyle();
		// Rows are grouped with the group builder and style supplied by the template.
		reportBuilder.groupBy(groupBuilderAndStyle);
		reportBuilder.title(DynamicReports.cmp.horizontalList().add(reportTemplate.getDynamicReportComponent()));
		reportBuilder.pageFooter(reportTemplate.getFooterComponent());
		return reportBuilder;
	}

	@Override
	protected String outputWriterToStringHtml(final Writer outputWriterHTML) {
		return ReportUtil.outputWriterToStringHtml(outputWriterHTML);
	}

	@Override
	protected void setDataInReportTemplate(final ICachedReportObject report) {
		final ReportRequestTransferObject reportRequestTransferObject = ((CachedReportObject) report).getReportRequestTransferObject();
		// Passes the user name, start and end dates and locale so the template can rebuild its
		// title and footer.
		reportTemplate.setDataInReportTemplate(reportRequestTransferObject.getUser().getUsername(), reportRequestTransferObject.getStartDate(), reportRequestTransferObject.getEndDate(), reportRequestTransferObject.getLocale());
	}

}
