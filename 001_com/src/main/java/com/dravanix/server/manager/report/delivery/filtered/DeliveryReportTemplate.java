/*
 * Configures the shared dynamic report template for the filtered delivery report by fixing its
 * three message keys under the report.delivery prefix.
 */
package com.dravanix.server.manager.report.delivery.filtered;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Supplies the delivery report's message keys. The even-row colour comes from the
 * dravanix.layout.css.color.tableRow property.
 */
@Component
public class DeliveryReportTemplate extends AbstractDynamicReportTemplate {
	
	public DeliveryReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") String evenTableRowFormatColour) {
		// Constructor injection sets the colour before the bean is handed to
		// DeliveryReportManager.
		setEvenTableRowColour(evenTableRowFormatColour);
	}
	
	@Override
	protected String getReportDatasetsMessageString() {
		// The monthly template uses keys under report.delivery.monthly, so the two reports do not
		// share texts.
		return "report.delivery.dataset";
	}
	
	@Override
	protected String getReportHeaderMessageString() {
		return "report.delivery.heading";
	}
	
	@Override
	protected String getReportSubheaderMessageString() {
		return "report.delivery.subheading";
	}
}
