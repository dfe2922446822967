/*
 * Value object wrapping a sender address string; from is the only way to create it, a null throws
 * NullPointerException, and the text is kept unchanged.
 */
package com.dravanix.secumails.domain.delivery.model;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class DeliverySenderAddress {

    @NonNull
    private final String address;

    public static DeliverySenderAddress from(final String sender) {
        return new DeliverySenderAddress(sender);
    }

}
