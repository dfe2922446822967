package com.dravanix.util;

import java.util.Locale;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Turns language codes such as "de", "en" or "de_DE" into locales.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class LocaleUtil {

    /**
     * The locale used when no language is given.
     */
    private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;

    /**
     * A null or blank language gives {@link #DEFAULT_LOCALE}.
     */
    public static Locale getLocale(final String language) {
        if (language == null || language.isBlank()) {
            return DEFAULT_LOCALE;
        }
        return Locale.forLanguageTag(language.trim().replace('_', '-'));
    }

    public static Locale getLocalByLanguage(final String language) {
        return getLocale(language);
    }
}
