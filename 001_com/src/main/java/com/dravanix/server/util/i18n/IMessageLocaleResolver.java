package com.dravanix.server.util.i18n;

import java.util.Locale;

/**
 * A functional interface to resolve the {@link Locale} for a message that has to be internationalized
 */
@FunctionalInterface
public interface IMessageLocaleResolver {

    /**
     * Returns the {@link Locale} to localize a text
     * @param message the content the language shall be detected from, can be used for a language-based decision
     * @return the {@link Locale} of the text
     */
    Locale resolve(String message);

    /**
     * Returns if this resolver shall be used to determine a language or not
     * @return {@code true} if this resolver shall be used, {@code false} if not
     */
    default boolean enabled() {
        // Resolvers that don't override this always report true.
        return true;
    }

}
