/*
 * Builds the delivery download protocol report for the logged-in user. createReport stores the
 * request, createDownloadProtocolReportData and the user's UUID in a data object. createDataSource
 * then reads rows page by page, filtered by the request's user emails. Before the PDF is
 * generated, the template header is filled with the request's start and end dates and locale.
 */
package com.dravanix.server.manager.report.delivery.download;

import com.dravanix.model.IUser;
import com.dravanix.secumails.domain.protocol.model.JRPageableDownloadProtocolDataSource;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.util.Assert;
import com.dravanix.webui.reportmetadata.DeliveryDownloadProtocolReportMetaDataUtilImpl;

import java.io.OutputStream;
import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import net.sf.jasperreports.engine.JRDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public class DeliveryDownloadProtocolReportManager extends AbstractReportManager
{
	@Getter
	private final List<DynamicReportColumnDefinitionMetaData> metaData = DeliveryDownloadProtocolReportMetaDataUtilImpl.createColumnMetadata();
	@Getter
	protected DeliveryDownloadProtocolReportTemplate reportTemplate;


	@Override
	public CachedReportObject createReport(final ReportRequestTransferObject reportRequestTransferObject)
	{
		// A report can only be created inside an authenticated context. The assertion stops the
		// call when no user is logged in, before getUuid would be called on null.
		final IUser loggedInUser = AuthenticationHelper.getLoggedInUser();
		Assert.notNull(loggedInUser, "Logged in user must not be null");
		// The user's UUID is captured now, at creation, and is not looked up again for this
		// report.
		return new DeliveryDownloadProtocolReportData(reportRequestTransferObject, createDownloadProtocolReportData, loggedInUser.getUuid());
	}


	@Override
	protected JRDataSource createDataSource(final ICachedReportObject report)
	{
		// Pages hold 500 rows. The row cap comes from the report's getMaxEntries, which for
		// DeliveryDownloadProtocolReportData is 20000 unless it is changed. Only rows for the
		// request's user emails are read.
		return new JRPageableDownloadProtocolDataSource(createDownloadProtocolReportData, Pageable.ofSize(500), report.getMaxEntries(),
				((CachedReportObject) report).getReportRequestTransferObject().getUserEmails());
	}


	@Override
	public void createPDFReport(final CachedReportObject report, final OutputStream os)
	{
		// The template header is filled with this report's dates and locale before the superclass
		// renders the PDF.
		setDataInReportTemplate(report);
		super.createPDFReport(report, os);
	}


	@Override
	protected void setDataInReportTemplate(final ICachedReportObject report)
	{
		final ReportRequestTransferObject reportRequestTransferObject = ((CachedReportObject) report).getReportRequestTransferObject();
		// Unlike the user activity report, this header shows the request's date range. NO_COUNTER
		// means no counter value is shown.
		getReportTemplate().setDataInReportTemplate(reportRequestTransferObject.getStartDate(), reportRequestTransferObject.getEndDate(),
				reportRequestTransferObject.getLocale(), CachedReportObject.NO_COUNTER);
	}


	@Autowired
	public void setReportTemplate(final DeliveryDownloadProtocolReportTemplate reportTemplate)
	{
		this.reportTemplate = reportTemplate;
	}

}
