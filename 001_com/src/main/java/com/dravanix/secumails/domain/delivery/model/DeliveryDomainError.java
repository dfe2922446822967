/*
 * Domain failure that carries only an error code; the private constructor forces creation through
 * from, and Lombok's @NonNull makes a null reason throw NullPointerException.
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
public final class DeliveryDomainError implements DeliveryError {

    @NonNull
    private final DeliveryErrorCode reason;

    public static DeliveryDomainError from(final DeliveryErrorCode reason) {
        return new DeliveryDomainError(reason);
    }

}
