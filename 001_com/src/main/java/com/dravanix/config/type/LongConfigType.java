/*
 * Parses and normalizes Long config values such as millisecond periods. Blank strings become null,
 * other strings are trimmed and parsed with Long.valueOf, and other Number types are widened
 * through longValue. All other forms go to the inherited toValue.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * A Long, e.g. a period in milliseconds. An empty string means no value.
 */
public class LongConfigType extends AbstractConfigType {

    private static final long serialVersionUID = 8750244117606411934L;

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // Trimming lets " 500 " parse as 500, while "5s" fails and is reported through
            // invalidValue.
            return Long.valueOf(value.trim());
        } catch (final NumberFormatException e) {
            throw invalidValue(value, propertyDefinition);
        }
    }

    @Override
    public Serializable toValue(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof Number number && !(value instanceof Long)) {
            // An Integer 42 becomes 42L, and a Double 1.9 becomes 1 because longValue truncates.
            return number.longValue();
        }
        return super.toValue(value, propertyDefinition);
    }
}
