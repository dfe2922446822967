package com.dravanix.server.manager.report.files;

import com.dravanix.server.manager.report.generic.AbstractDynamicReportTemplate;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Class responsible for creating the dynamic columns for the Activity report
 * view.
 */
@Component
public class ActivityReportTemplate extends AbstractDynamicReportTemplate
{
    /**
     * Message keys for the report's text are formed by adding contextual suffixes to this prefix.
     */
    private static final String KEY_MESSAGE_STRING_PREFIX =
        "report.activity";

    /**
     * The colour is a required Spring property. Startup fails if it cannot be resolved.
     */
    public ActivityReportTemplate(
        @Value("${dravanix.layout.css.color.tableRow}")
        String evenTableRowColour)
    {
        // This is set in the constructor, so the colour is in place before the template is used.
        setEvenTableRowColour(evenTableRowColour);
    }

    /**
     * Supplies the root terminology to be used for generating view text for
     * the Activity report view.
     *
     * @return String containing the base i18n terminology, not including the contextual
     * suffixes.
     */
    @Override
    protected String getKeyMessageStringPrefix()
    {
        return KEY_MESSAGE_STRING_PREFIX;
    }
}
