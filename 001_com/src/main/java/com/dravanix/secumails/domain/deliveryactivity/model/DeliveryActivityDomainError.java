/*
 * Error that carries only a reason code. Lombok's @NonNull makes the private constructor, and so
 * from, reject a null reason.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryActivityDomainError implements DeliveryActivityError {
    @NonNull
    DeliveryActivityErrorCode reason;

    public static DeliveryActivityDomainError from(DeliveryActivityErrorCode reason) {
        return new DeliveryActivityDomainError(reason);
    }
}
