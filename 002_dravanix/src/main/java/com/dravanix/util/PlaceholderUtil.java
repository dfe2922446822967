package com.dravanix.util;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Fills named placeholders in a text.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PlaceholderUtil {

    /**
     * Replaces every prefix + name + suffix by the value of that name; for example with "{" and
     * "}", "/a/{id}" and {id=7} give "/a/7". Placeholders without a value stay as they are.
     */
    public static String replace(final String prefix, final String suffix, final String text,
                                 final Map<String, String> values) {
        if (text == null || values == null) {
            return text;
        }
        String result = text;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                result = result.replace(prefix + entry.getKey() + suffix, entry.getValue());
            }
        }
        return result;
    }
}
