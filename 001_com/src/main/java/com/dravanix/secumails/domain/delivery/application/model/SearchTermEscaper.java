package com.dravanix.secumails.domain.delivery.application.model;

import java.util.Locale;

/**
 * Base of the delivery filters: prepares a search term for the LIKE queries of the repositories,
 * which compare it with lower cased columns. The term is lower cased and the LIKE wildcards are
 * escaped with a backslash, so "50%_A\b" becomes "50\%\_a\\b" and matches literally.
 */
public abstract class SearchTermEscaper {

    /**
     * Null stays null.
     */
    protected String escape(final String searchTerm) {
        if (searchTerm == null) {
            return null;
        }
        // The backslash goes first, so the escapes added for % and _ are not doubled.
        return searchTerm.toLowerCase(Locale.ROOT)
                .replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_");
    }
}
