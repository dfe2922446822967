/*
 * Supplies the users report's message keys for dataset, heading and subheading to the generic
 * dynamic template. It also sets the even-row colour from configuration when Spring constructs it.
 */
package com.dravanix.server.manager.report.users;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class UsersReportTemplate
        extends AbstractDynamicReportTemplate {

    /**
     * The colour is read from the dravanix.layout.css.color.tableRow property once, at
     * construction time.
     */
    public UsersReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") String evenTableRowColour) {
        setEvenTableRowColour(evenTableRowColour);
    }

    @Override
    protected String getReportDatasetsMessageString() {
        return "report.users.dataset";
    }

    @Override
    protected String getReportHeaderMessageString() {
        return "report.users.heading";
    }

    @Override
    protected String getReportSubheaderMessageString() {
        return "report.users.subheading";
    }
}
