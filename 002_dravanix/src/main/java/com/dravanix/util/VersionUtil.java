package com.dravanix.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Compares dotted version numbers such as "4.7.1".
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class VersionUtil {

    /**
     * Compares part by part as numbers; missing parts count as 0, so "4.7" equals "4.7.0". Any
     * non-digit characters of a part are ignored.
     */
    private static int compareVersions(final String version, final String otherVersion) {
        final String[] parts = version.trim().split("\\.");
        final String[] otherParts = otherVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            final long part = i < parts.length ? toNumber(parts[i]) : 0L;
            final long otherPart = i < otherParts.length ? toNumber(otherParts[i]) : 0L;
            if (part != otherPart) {
                return Long.compare(part, otherPart);
            }
        }
        return 0;
    }

    /**
     * "4.7.0" is lower than "4.7.1", "4.7.2" and "4.7.1" are not.
     */
    public static boolean isVersionLower(final String version, final String otherVersion) {
        return compareVersions(version, otherVersion) < 0;
    }

    private static long toNumber(final String part) {
        final String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0L : Long.parseLong(digits);
    }
}
