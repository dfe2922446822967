package com.dravanix.server.manager.report.activity;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Supplies message keys for the user activity report header, subheader and dataset. Even table
 * rows use the colour from dravanix.layout.css.color.tableRow.
 */
@Component
public class UserActivityReportTemplate extends AbstractDynamicReportTemplate
{
	public UserActivityReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") final String evenTableRowColour)
	{
		setEvenTableRowColour(evenTableRowColour);
	}


	@Override
	protected String getReportDatasetsMessageString()
	{
		return "report.user.activity.dataset";
	}


	@Override
	protected String getReportHeaderMessageString()
	{
		return "report.user.activity.heading";
	}


	@Override
	protected String getReportSubheaderMessageString()
	{
		return "report.user.activity.subheading";
	}
}
