/*
 * Immutable main-body block pairing a plain label with a strongly escaped quote. It is built via
 * from, and Lombok adds a null check to each argument.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class QuoteWithLabel implements MainBodyElement {
    @NonNull TextField label;
    @NonNull
    TextFieldStronglyEscaped quote;

    /**
     * The second parameter is named subject but is stored as the quote.
     */
    public static QuoteWithLabel from(final TextField label,
                                            final TextFieldStronglyEscaped subject) {
        return new QuoteWithLabel(label, subject);
    }

}
