package com.dravanix.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * White and black lists of wildcard patterns, such as "*@example.com, admin@*". Entries are
 * separated by commas, semicolons or white space; "*" stands for any text and "?" for one
 * character; the comparison ignores case.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PolicyUtil {

    private static final Pattern SEPARATORS = Pattern.compile("[,;\\s]+");

    /**
     * A value is allowed if the white list is empty or one of its patterns matches, and no pattern
     * of the black list matches.
     */
    public static boolean isStringAllowedByWhiteAndBlacklist(final String value, final String whitelist,
                                                             final String blacklist) {
        if (value == null) {
            return false;
        }
        final boolean whitelisted = isEmpty(whitelist) || matchesAny(value, whitelist);
        return whitelisted && (isEmpty(blacklist) || !matchesAny(value, blacklist));
    }

    private static boolean isEmpty(final String list) {
        return list == null || list.isBlank();
    }

    private static boolean matchesAny(final String value, final String list) {
        final String lowerCaseValue = value.trim().toLowerCase(Locale.ROOT);
        return Arrays.stream(SEPARATORS.split(list.trim()))
                .filter(entry -> !entry.isEmpty())
                .anyMatch(entry -> toRegex(entry.toLowerCase(Locale.ROOT)).matcher(lowerCaseValue).matches());
    }

    private static Pattern toRegex(final String wildcard) {
        final StringBuilder regex = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*') {
                regex.append(".*");
            } else if (c == '?') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString());
    }
}
