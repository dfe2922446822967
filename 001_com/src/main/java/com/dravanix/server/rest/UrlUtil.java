package com.dravanix.server.rest;

import java.text.Normalizer;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helpers for URL parts.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class UrlUtil {

    /**
     * Turns a name into a part of a URL path that needs no encoding: German umlauts and ß are
     * transliterated, other accents dropped, whitespace becomes "-", every other character but
     * letters, digits, "-" and "_" is removed, runs of "-" collapse and the result is lower case.
     * For example "Über uns & Kontakt" becomes "ueber-uns-kontakt". Null gives "".
     */
    public static String convertToValidURLPart(final String name) {
        if (name == null) {
            return "";
        }
        final String transliterated = name.trim()
                .replace("Ä", "Ae").replace("Ö", "Oe").replace("Ü", "Ue")
                .replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
        final String withoutAccents = Normalizer.normalize(transliterated, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return withoutAccents
                .replaceAll("\\s+", "-")
                .replaceAll("[^A-Za-z0-9_-]", "")
                .replaceAll("-{2,}", "-")
                .replaceAll("^-+|-+$", "")
                .toLowerCase(Locale.ROOT);
    }
}
