/*
 * Parses and normalizes Integer config values. Blank strings become null, other strings are
 * trimmed and parsed with Integer.valueOf, and any other Number is narrowed to Integer. All other
 * forms go to the inherited toValue.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * An Integer. An empty string means no value.
 */
public class IntegerConfigType extends AbstractConfigType {

    private static final long serialVersionUID = -6407326917590212452L;

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        // Whitespace-only input counts as blank, so "  " means no value rather than an invalid
        // one.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (final NumberFormatException e) {
            throw invalidValue(value, propertyDefinition);
        }
    }

    @Override
    public Serializable toValue(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof Number number && !(value instanceof Integer)) {
            // Going through long and Math.toIntExact makes a Long of 3000000000 throw
            // ArithmeticException instead of wrapping around. A Double of 2.9 becomes 2, because
            // longValue truncates.
            return Math.toIntExact(number.longValue());
        }
        return super.toValue(value, propertyDefinition);
    }
}
