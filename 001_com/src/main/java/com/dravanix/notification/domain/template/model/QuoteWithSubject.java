/*
 * Immutable main-body block of a strongly escaped subject and quote, used by the mail-text, quote
 * and button layout. Its from method keeps the argument order and rejects null.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class QuoteWithSubject implements MainBodyElement {
    @NonNull
    TextFieldStronglyEscaped subject;
    @NonNull
    TextFieldStronglyEscaped quote;

    /**
     * Both arguments share one type, so swapping subject and quote at a call site still compiles
     * without error.
     */
    public static QuoteWithSubject from(final TextFieldStronglyEscaped subject,
                                                final TextFieldStronglyEscaped quote) {
        return new QuoteWithSubject(subject, quote);
    }

}
