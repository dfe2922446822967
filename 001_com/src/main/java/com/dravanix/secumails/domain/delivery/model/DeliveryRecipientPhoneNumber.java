/*
 * Value object wrapping a recipient phone number as a plain string; from is the only way to create
 * it, a null number throws NullPointerException, and any non-null string is kept as is.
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
public final class DeliveryRecipientPhoneNumber {

    @NonNull
    private final String phoneNumber;

    public static DeliveryRecipientPhoneNumber from(final String phoneNumber) {
        return new DeliveryRecipientPhoneNumber(phoneNumber);
    }

}
