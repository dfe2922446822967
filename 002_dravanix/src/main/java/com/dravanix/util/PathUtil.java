package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helpers for the slashes of URL paths.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PathUtil {

    private static final String SLASH = "/";

    /**
     * Collapses repeated slashes, adds a starting slash and, if asked, removes the ending slash;
     * for example "a//b/" gives "/a/b" (with removeEndingSlash) and "/" gives "". Null gives "".
     */
    public static String checkSlashes(final String path, final boolean removeEndingSlash) {
        if (path == null) {
            return "";
        }
        String result = addStartingSlash(path.replaceAll("/{2,}", SLASH));
        if (removeEndingSlash) {
            result = removeEndingSlash(result);
        }
        return result;
    }

    /**
     * Adds (startWithSlash) or removes the starting slash.
     */
    public static String checkStartingSlash(final String path, final boolean startWithSlash) {
        if (startWithSlash) {
            return addStartingSlash(path);
        }
        return path != null && path.startsWith(SLASH) ? path.substring(1) : path;
    }

    public static String addStartingSlash(final String path) {
        if (path == null) {
            return SLASH;
        }
        return path.startsWith(SLASH) ? path : SLASH + path;
    }

    public static String removeEndingSlash(final String path) {
        if (path == null) {
            return null;
        }
        return path.endsWith(SLASH) ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Joins the parts with exactly one slash between them, keeping what is inside the parts (such
     * as "https://"); for example {"https://host/", "/webui/x"} gives "https://host/webui/x". Empty
     * parts are skipped.
     *
     * @param endingSlash whether the result ends with a slash
     */
    public static String mergePathParts(final String[] parts, final boolean endingSlash) {
        final StringBuilder merged = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (merged.length() == 0) {
                merged.append(removeEndingSlash(part));
            } else {
                final String inner = removeEndingSlash(checkStartingSlash(part, false));
                if (!inner.isEmpty()) {
                    merged.append(SLASH).append(inner);
                }
            }
        }
        if (endingSlash) {
            merged.append(SLASH);
        }
        return merged.toString();
    }

    /**
     * The last segment of the path, ignoring an ending slash; "/a/b/" gives "b".
     */
    public static String getLastLevel(final String path) {
        if (path == null) {
            return null;
        }
        final String withoutEndingSlash = removeEndingSlash(path);
        return withoutEndingSlash.substring(withoutEndingSlash.lastIndexOf('/') + 1);
    }
}
