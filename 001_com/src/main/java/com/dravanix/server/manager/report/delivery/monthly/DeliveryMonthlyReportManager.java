/*
 * Produces the monthly delivery report table. createReport builds a DeliveryMonthlyReportData that
 * loads its months at once. createDataSource flattens that object into an in-memory DRDataSource
 * with one row per month and scope, and setCustomGroup groups the rows by the formatted month.
 * Column names come from metadata built once in the constructor, and the template receives the
 * request's dates, locale and month count.
 */
package com.dravanix.server.manager.report.delivery.monthly;

import com.dravanix.info.IDeliveryReportInfo;
import com.dravanix.server.manager.delivery.IDeliveryManager;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.util.ReportUtil;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.service.IQuickReportService;
import com.dravanix.util.FileUtil;
import com.dravanix.webui.reportmetadata.DeliveryMonthlyReportMetaDataUtilImpl;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.builder.group.CustomGroupBuilder;
import net.sf.dynamicreports.report.constant.GroupHeaderLayout;
import net.sf.dynamicreports.report.datasource.DRDataSource;
import net.sf.jasperreports.engine.JRDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeliveryMonthlyReportManager extends AbstractReportManager {

	/**
	 * Name of the extra first column, which holds the formatted date and serves as the grouping
	 * key.
	 */
	private static final String GROUPNAME = "GROUPNAME";

	@Getter
	@Autowired
	private DeliveryMonthlyReportTemplate reportTemplate;

	@Autowired
	private IDeliveryManager deliveryManager;

	@Autowired
	private IQuickReportService quickReportService;

	private final List<DynamicReportColumnDefinitionMetaData> metaData;

	public DeliveryMonthlyReportManager() {
		metaData = DeliveryMonthlyReportMetaDataUtilImpl.createColumnMetadata();
	}

	@Override
	protected boolean addSumsToColumns(JasperReportBuilder jasperReportBuilder,
			TextColumnBuilder<?> currentColumn, List<TextColumnBuilder<?>> columnList,
			DynamicReportColumnDefinitionMetaData userColumn,
			CachedReportObject cachedReportObject) {
		
		// Returns false for every column without adding any.
		return false;
	}

	private String convertToString(long value) {
		// -1 is shown as n.a.; only the sender, recipient and download counts go through here,
		// while the delivery and file counts are printed as plain numbers.
		if (-1 == value)
			return "n.a.";

		return Long.toString(value);
	}

	@Override
	protected JRDataSource createDataSource(ICachedReportObject report) {

		// Rows for each month appear in this list's order, six per month, and each value selects
		// both the message key suffix and the report returned by
		// ReportUtil.getDeliveryReportByScope.
		List<Integer> scopes = List.of(0, 1, 2, 3, 20, 10);

		// The data source declares GROUPNAME plus the first seven metadata fields, so the metadata
		// needs at least seven entries and its order must match the eight values added per row.
		DRDataSource dataSource = new DRDataSource(GROUPNAME, metaData.get(0).getField(),
				metaData.get(1).getField(), metaData.get(2).getField(), 
				metaData.get(3).getField(), metaData.get(4).getField(),
				metaData.get(5).getField(), metaData.get(6).getField());
		
		ReportRequestTransferObject reportRequestTransferObject = ((CachedReportObject) report).getReportRequestTransferObject();
		
		// The cast holds because createReport of this class builds DeliveryMonthlyReportData; with
		// 3 months, for example, the source gets 18 rows.
		for (IDeliveryReportInfo reportInfo : ((DeliveryMonthlyReportData) report).getDeliveryReportInfos()) {
			for (int scopeUserOwnedEntities : scopes) {
				List<Object> item = new ArrayList<>(8);
				// Values follow the declared column order: date, scope label, sender, recipient
				// and download counts, delivery count, file count and formatted file size.
				item.add(reportInfo.getFormattedDate());
				item.add(messageSource.getMessage("report.deliveryMonthly.scope." + scopeUserOwnedEntities, null,
						reportRequestTransferObject.getLocale()));
				item.add(convertToString(
						ReportUtil.getDeliveryReportByScope(reportInfo.getReports(), scopeUserOwnedEntities).getSenderCount()));
				item.add(convertToString(
						ReportUtil.getDeliveryReportByScope(reportInfo.getReports(), scopeUserOwnedEntities).getRecipientCount()));
				item.add(convertToString(
						ReportUtil.getDeliveryReportByScope(reportInfo.getReports(), scopeUserOwnedEntities).getDownloadsCount()));
				item.add(Long.toString(
						ReportUtil.getDeliveryReportByScope(reportInfo.getReports(), scopeUserOwnedEntities).getDeliveryCount()));
				item.add(Long.toString(
						ReportUtil.getDeliveryReportByScope(reportInfo.getReports(), scopeUserOwnedEntities).getFileCount()));
				item.add(FileUtil.bytesToString(
						ReportUtil.getDeliveryReportByScope(reportInfo.getReports(), scopeUserOwnedEntities).getFileSizeSum()));

				dataSource.add(item.toArray(new Object[item.size()]));
			}
		}

		return dataSource;
	}

	@Override
	public CachedReportObject createReport(ReportRequestTransferObject reportRequestTransferObject) {
		return new DeliveryMonthlyReportData(reportRequestTransferObject, deliveryManager, quickReportService);
	}

	@Override
	protected List<DynamicReportColumnDefinitionMetaData> getMetaData() {
		return metaData;
	}

	@Override
	protected JasperReportBuilder setCustomGroup(JasperReportBuilder report) {

		@SuppressWarnings("deprecation")
		CustomGroupBuilder group = DynamicReports.grp.group(GROUPNAME, String.class);
		// The header shows only the group value, with zero title width and padding, so each
		// formatted date stands alone above its rows.
		group.setTitle(GROUPNAME);
		group.setHeaderLayout(GroupHeaderLayout.VALUE);
		group.setTitleWidth(0);
		group.setPadding(0);

		report.groupBy(group);

		return report;
	}

	@Override
	protected void setDataInReportTemplate(ICachedReportObject report) {

		DeliveryMonthlyReportData deliveryMonthlyReportData = (DeliveryMonthlyReportData) report;

		// The last argument is the number of loaded months.
		getReportTemplate().setDataInReportTemplate(deliveryMonthlyReportData.getReportRequestTransferObject().getStartDate(),
				deliveryMonthlyReportData.getReportRequestTransferObject().getEndDate(), deliveryMonthlyReportData.getReportRequestTransferObject().getLocale(),
				deliveryMonthlyReportData.getDeliveryReportInfos().size());
	}
}
