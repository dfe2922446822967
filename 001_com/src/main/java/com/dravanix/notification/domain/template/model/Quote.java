/*
 * Immutable main-body block holding one strongly escaped quote text. It is built only through
 * from, which rejects null through the Lombok check.
 */
package com.dravanix.notification.domain.template.model;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class Quote implements MainBodyElement {
    @NonNull
    TextFieldStronglyEscaped quote;

    public static Quote from(final TextFieldStronglyEscaped quote) {
        return new Quote(quote);
    }

}
