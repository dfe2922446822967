package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * A Boolean. The string form is "true" or "false"; like Spring's conversion, "on", "yes" and "1"
 * are read as true and "off", "no" and "0" as false (any case). An empty string means no value.
 */
public class BooleanConfigType extends AbstractConfigType {

    private static final long serialVersionUID = 3086719606325815263L;

    private static final Set<String> TRUE_VALUES = Set.of("true", "on", "yes", "1");

    private static final Set<String> FALSE_VALUES = Set.of("false", "off", "no", "0");

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        final String trimmed = value.trim().toLowerCase(Locale.ROOT);
        if (TRUE_VALUES.contains(trimmed)) {
            return Boolean.TRUE;
        }
        if (FALSE_VALUES.contains(trimmed)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("'" + value + "' is no boolean value");
    }
}
