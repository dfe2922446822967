package com.dravanix.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Builds links inside the application.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LinkUtil {

    /**
     * Appends the parameters as URL encoded query, sorted by name; for example "/signup" and
     * {b=2, a=x y} give "/signup?a=x+y&amp;b=2". Without parameters the path is returned unchanged.
     */
    public static String buildUriWithParameters(final String path, final Map<String, String> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return path;
        }
        final String query = new TreeMap<>(parameters).entrySet().stream()
                .map(entry -> encode(entry.getKey()) + "=" + encode(entry.getValue()))
                .collect(Collectors.joining("&"));
        return path + (path.contains("?") ? "&" : "?") + query;
    }

    private static String encode(final String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
