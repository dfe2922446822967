package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Conversions of optional text values, each with a default for a missing value.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ConvertUtil {

    /**
     * Null or blank gives the default; otherwise "true" (ignoring case) is true and anything else
     * false.
     */
    public static boolean convertToBoolean(final String value, final boolean defaultValue) {
        if (value == null || value.isBlank()) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * Null gives the default; any other value is returned unchanged.
     */
    public static String convertToString(final String value, final String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
