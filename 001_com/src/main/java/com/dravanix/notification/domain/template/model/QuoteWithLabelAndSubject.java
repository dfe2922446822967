/*
 * Immutable main-body block made of a plain label plus a strongly escaped subject and quote. The
 * factory passes its arguments on in the same order, and a null argument raises
 * NullPointerException.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class QuoteWithLabelAndSubject implements MainBodyElement {
    /**
     * Only the label is a plain TextField; the subject and the quote both use the strongly escaped
     * type.
     */
    @NonNull TextField label;
    @NonNull
    TextFieldStronglyEscaped subject;
    @NonNull
    TextFieldStronglyEscaped quote;

    public static QuoteWithLabelAndSubject from(final TextField label,
                                                final TextFieldStronglyEscaped subject,
                                                final TextFieldStronglyEscaped quote) {
        return new QuoteWithLabelAndSubject(label, subject, quote);
    }

}
