package com.dravanix.state.domain.config.model;

import java.io.Serializable;
import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A config value as the state domain sees it: its key and its value in string form. An array value
 * is joined with commas, e.g. {"a", "b"} gives "a,b".
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SystemConfiguration {

    String key;

    /** Null when the configuration has no value. */
    String value;

    public static SystemConfiguration from(final String key, final Serializable value) {
        return new SystemConfiguration(key, toStringValue(value));
    }

    private static String toStringValue(final Serializable value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[] values) {
            return String.join(",", Arrays.stream(values).map(String::valueOf).toList());
        }
        return value.toString();
    }
}
