/*
 * Converts between String arrays and comma separated text. Parsing splits on commas, trims each
 * entry and drops empty ones. Formatting joins with a bare comma, so " a , b" formats back as
 * "a,b". toValue also accepts a Collection and turns each element into its string, skipping nulls.
 */
package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

/**
 * A String[]. The string form is a comma separated list; entries are trimmed and empty entries
 * dropped, so "a, b,,c" is {"a", "b", "c"} and "" is an empty array.
 */
public class StringArrayConfigType extends AbstractConfigType {

    private static final long serialVersionUID = 1922101802669373014L;

    private static final String SEPARATOR = ",";

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        // Only null maps to null. Unlike the number types, a blank string yields an empty array.
        if (value == null) {
            return null;
        }
        return Arrays.stream(value.split(SEPARATOR))
                .map(String::trim)
                .filter(entry -> !entry.isEmpty())
                .toArray(String[]::new);
    }

    @Override
    public String convertToString(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof String[] entries) {
            // No spaces are added, so {"a", "b"} becomes "a,b".
            return String.join(SEPARATOR, entries);
        }
        return super.convertToString(value, propertyDefinition);
    }

    @Override
    public Serializable toValue(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof Collection<?> entries) {
            // Objects.toString(entry, null) keeps null entries null so that the filter drops them.
            // List.of(1, 2) becomes {"1", "2"}. Entries are not trimmed on this path.
            return entries.stream().map(entry -> Objects.toString(entry, null)).filter(Objects::nonNull).toArray(String[]::new);
        }
        return super.toValue(value, propertyDefinition);
    }
}
