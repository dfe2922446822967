package com.dravanix.util;

import com.dravanix.model.IUser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * String helpers.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class StringUtil {

    private static final Pattern NON_ALPHA_NUMERIC = Pattern.compile("[^A-Za-z0-9_]");
    private static final Pattern ALPHA_NUMERIC = Pattern.compile("^[A-Za-z0-9_]+$");
    private static final Pattern SCREAMING_SNAKE_CASE = Pattern.compile("^[A-Z0-9]+(_[A-Z0-9]+)*$");
    private static final Pattern ANSI_COLOR = Pattern.compile("\u001B\\[[;\\d]*m");
    private static final Pattern LINE_FEED = Pattern.compile("[\r\n]");

    public static String firstCharToLowerCase(final String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * The text without the suffix if it ends with it; "userController" and "Controller" give
     * "user".
     */
    public static String removeSuffix(final String text, final String suffix) {
        if (text != null && suffix != null && text.endsWith(suffix)) {
            return text.substring(0, text.length() - suffix.length());
        }
        return text;
    }

    /**
     * The part after the last dot, "" if there is none; "report.pdf" gives "pdf".
     */
    public static String stripPrefix(final String name) {
        if (name == null) {
            return "";
        }
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Only the letters A-Z, a-z, the digits and the underscore remain (the underscore separates the
     * counter of a generated submit box name, such as "jdoe_1").
     */
    public static String convertToAlphaNumeric(final String text) {
        return text == null ? null : NON_ALPHA_NUMERIC.matcher(text).replaceAll("");
    }

    /**
     * Whether the text is not empty and has only the letters A-Z, a-z, digits and underscores.
     */
    public static boolean isAlphaNumeric(final String text) {
        return text != null && ALPHA_NUMERIC.matcher(text).matches();
    }

    /**
     * "PROCESS_TICKET_UUID" gives "processTicketUuid"; text that is not in screaming snake case is
     * returned unchanged.
     */
    public static String convertScreamingSnakeCaseToCamelCase(final String text) {
        if (text == null || !SCREAMING_SNAKE_CASE.matcher(text).matches()) {
            return text;
        }
        final String[] words = text.toLowerCase(Locale.ROOT).split("_");
        final StringBuilder camelCase = new StringBuilder(words[0]);
        for (int i = 1; i < words.length; i++) {
            camelCase.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
        }
        return camelCase.toString();
    }

    public static String concat(final Collection<String> values, final String separator) {
        return values == null ? "" : String.join(separator, values);
    }

    /**
     * Appends the value to the text with the separator between them; an empty text gives the
     * value alone.
     */
    public static String concatenateStrings(final String text, final String value, final String separator) {
        if (text == null || text.isEmpty()) {
            return value;
        }
        return text + separator + value;
    }

    public static String convertListToString(final Collection<String> values, final String separator) {
        return concat(values, separator);
    }

    /**
     * Splits the text at the separator and trims the entries; empty entries are dropped, so null
     * or "" give an empty list.
     */
    public static List<String> convertStringToList(final String text, final String separator) {
        if (text == null || text.isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(text.split(Pattern.quote(separator)))
                .map(String::trim)
                .filter(entry -> !entry.isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * Names the user in log messages: "email [uuid]".
     */
    public static String createUserLogIdentifier(final IUser user) {
        if (user == null) {
            return "unknown user";
        }
        return user.getEmail() + " [" + user.getUuid() + "]";
    }

    public static String removeLineFeed(final String text) {
        return text == null ? null : LINE_FEED.matcher(text).replaceAll("");
    }

    /**
     * The text without ANSI color escape sequences.
     */
    public static String replaceAnsiColor(final String text) {
        return text == null ? null : ANSI_COLOR.matcher(text).replaceAll("");
    }

    /**
     * Base64 of the UTF-8 bytes of the text.
     */
    public static String toBase64(final String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
