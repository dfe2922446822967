package com.dravanix.server.manager.report.delivery.download;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Supplies message keys for the download protocol report header, subheader and dataset. Even table
 * rows use the colour from dravanix.layout.css.color.tableRow.
 */
@Component
public class DeliveryDownloadProtocolReportTemplate extends AbstractDynamicReportTemplate
{
	public DeliveryDownloadProtocolReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") final String evenTableRowColour)
	{
		setEvenTableRowColour(evenTableRowColour);
	}


	@Override
	protected String getReportDatasetsMessageString()
	{
		return "report.delivery.protocol.download.dataset";
	}


	@Override
	protected String getReportHeaderMessageString()
	{
		return "report.delivery.protocol.download.heading";
	}


	@Override
	protected String getReportSubheaderMessageString()
	{
		return "report.delivery.protocol.download.subheading";
	}

}
