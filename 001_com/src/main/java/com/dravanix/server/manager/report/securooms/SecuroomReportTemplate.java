/*
 * Configures the dataroom report's dynamic template, taking the colour for even table rows from a
 * property and using "report.securoom" as the prefix for its message keys.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SecuroomReportTemplate extends AbstractDynamicReportTemplate {


    public SecuroomReportTemplate(@Value("${dravanix.layout.css.color.tableRow}") String evenTableRowColour) {
        this.setEvenTableRowColour(evenTableRowColour);
    }

    @Override
    protected String getKeyMessageStringPrefix() {
        return "report.securoom";
    }

}
