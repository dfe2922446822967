package com.dravanix.server.manager.report.delivery.download;

import com.dravanix.secumails.domain.protocol.model.CreateDownloadProtocolReportData;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

@Log4j2
@Getter
@Setter
public class DeliveryDownloadProtocolReportData extends CachedReportObject
{
	private CreateDownloadProtocolReportData createDownloadProtocolReportData;
	private String loggedInUserUuid;
	/**
	 * Lombok's getter overrides getMaxEntries, so this report stops at 20000 rows instead of
	 * Integer.MAX_VALUE. The manager passes this limit to the data source.
	 */
	private int maxEntries = 20000;


	public DeliveryDownloadProtocolReportData(final ReportRequestTransferObject reportRequestTransferObject, final CreateDownloadProtocolReportData createDownloadProtocolReportData, final String loggedInUserUuid)
	{
		super(reportRequestTransferObject);
		this.createDownloadProtocolReportData = createDownloadProtocolReportData;
		this.loggedInUserUuid = loggedInUserUuid;
		// updateData is empty in this class, so construction loads nothing.
		updateData();
	}


	@Override
	protected void updateData()
	{
		// No cached data is used, therefore we never need to update anything
	}


	@Override
	public void update(final ReportRequestTransferObject newReportRequestTransferObject)
	{
		// No cached data is used, therefore we dont have to update anything
	}
}
