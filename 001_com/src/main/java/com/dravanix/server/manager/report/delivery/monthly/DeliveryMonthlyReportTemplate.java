/*
 * Fixes the monthly delivery report's dataset, heading and subheading message keys for the shared
 * dynamic report template, keeping them under report.delivery.monthly, apart from the filtered
 * report's keys.
 */
package com.dravanix.server.manager.report.delivery.monthly;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Supplies the monthly delivery report's message keys. The even-row colour comes from the
 * dravanix.layout.css.color.tableRow property.
 */
@Component
public class DeliveryMonthlyReportTemplate extends AbstractDynamicReportTemplate {

	public DeliveryMonthlyReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") String evenTableRowFormatColour) {
		// Runs in the constructor, so the colour is set before DeliveryMonthlyReportManager
		// receives the bean through field injection.
		setEvenTableRowColour(evenTableRowFormatColour);
	}

	@Override
	protected String getReportDatasetsMessageString() {
		return "report.delivery.monthly.dataset";
	}

	@Override
	protected String getReportHeaderMessageString() {
		return "report.delivery.monthly.heading";
	}

	@Override
	protected String getReportSubheaderMessageString() {
		return "report.delivery.monthly.subheading";
	}


}
