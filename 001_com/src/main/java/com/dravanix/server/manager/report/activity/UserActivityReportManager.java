/*
 * Builds the user activity report, which has no date range or sum rows. createReport wraps each
 * request with the injected user repository, and createDataSource then reads that object's rows
 * page by page. The template header gets only the request locale. The metaData list is built once
 * per bean and shared by every report.
 */
package com.dravanix.server.manager.report.activity;

import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.persistence.custom.JRPageableUserActivityInfoDataSource;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.webui.reportmetadata.UserActivityReportMetaDataUtilImpl;

import java.util.List;

import lombok.Getter;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.jasperreports.engine.JRDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class UserActivityReportManager extends AbstractReportManager
{
	/**
	 * Column definitions are created once when the bean is built, and getMetaData hands back this
	 * same list on every call.
	 */
	private final List<DynamicReportColumnDefinitionMetaData> metaData = UserActivityReportMetaDataUtilImpl.createColumnMetadata();
	@Getter
	private UserActivityReportTemplate reportTemplate;
	private IUserRepository userActivityInfoRepository;


	@Override
	protected boolean addSumsToColumns(final JasperReportBuilder jasperReportBuilder, final TextColumnBuilder<?> currentColumn,
			final List<TextColumnBuilder<?>> columnList, final DynamicReportColumnDefinitionMetaData userColumn, final CachedReportObject report)
	{
		// No column gets a sum, so this report adds no totals.
		return false;
	}


	@Override
	protected JRDataSource createDataSource(final ICachedReportObject report)
	{
		// Casts to UserActivityReportData, so the report must come from createReport here. Rows
		// are read 500 at a time, with the total capped only by Integer.MAX_VALUE.
		return new JRPageableUserActivityInfoDataSource((UserActivityReportData) report, Pageable.ofSize(500), Integer.MAX_VALUE);
	}


	@Override
	public CachedReportObject createReport(final ReportRequestTransferObject reportRequestTransferObject)
	{
		// The repository reference is taken as it is now, so setUserActivityInfoRepository must
		// run before any report is created.
		return new UserActivityReportData(reportRequestTransferObject, userActivityInfoRepository);
	}


	@Override
	protected List<DynamicReportColumnDefinitionMetaData> getMetaData()
	{
		return metaData;
	}


	@Override
	protected void setDataInReportTemplate(final ICachedReportObject report)
	{
		// Passes null start and end dates because this report has no date range. NO_COUNTER (-1)
		// means no counter is shown.
		reportTemplate.setDataInReportTemplate(null, null, ((CachedReportObject) report).getReportRequestTransferObject().getLocale(), CachedReportObject.NO_COUNTER);
	}


	@Autowired
	public void setReportTemplate(final UserActivityReportTemplate reportTemplate)
	{
		this.reportTemplate = reportTemplate;
	}


	@Autowired
	public void setUserActivityInfoRepository(final IUserRepository userActivityInfoRepository)
	{
		this.userActivityInfoRepository = userActivityInfoRepository;
	}

}
