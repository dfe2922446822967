package com.dravanix.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Matches paths against patterns with wildcards: "{name}" stands for one path segment and is
 * returned under its name, "*" stands for any text and is returned under its position among the
 * wildcards, counted from 1 (so that a target such as "/download?id={1}" can use it).
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class WildcardMatcherUtil {

    private static final Pattern NAMED_WILDCARD = Pattern.compile("\\{([^}/]+)}");

    /**
     * For example "/s/{id}" and "/s/abc" give {id=abc}; "/static/*" and "/static/a/b" give {1=a/b}.
     *
     * @return the values of the named wildcards, or null if the path does not match
     */
    public static Map<String, String> match(final String pattern, final String path) {
        if (pattern == null || path == null) {
            return null;
        }
        final List<String> names = new ArrayList<>();
        final StringBuilder regex = new StringBuilder("^");
        final Matcher named = NAMED_WILDCARD.matcher(pattern);
        int position = 0;
        while (named.find()) {
            appendLiteral(regex, pattern.substring(position, named.start()), names);
            regex.append("([^/]+)");
            names.add(named.group(1));
            position = named.end();
        }
        appendLiteral(regex, pattern.substring(position), names);
        regex.append('$');

        final Matcher matcher = Pattern.compile(regex.toString()).matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        final Map<String, String> values = new HashMap<>();
        for (int i = 0; i < names.size(); i++) {
            values.put(names.get(i), matcher.group(i + 1));
        }
        return values;
    }

    private static void appendLiteral(final StringBuilder regex, final String literal, final List<String> names) {
        final String[] pieces = literal.split("\\*", -1);
        for (int i = 0; i < pieces.length; i++) {
            if (i > 0) {
                regex.append("(.*)");
                names.add(String.valueOf(names.size() + 1));
            }
            if (!pieces[i].isEmpty()) {
                regex.append(Pattern.quote(pieces[i]));
            }
        }
    }
}
