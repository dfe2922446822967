/*
 * Concrete event for tracking stopped by the system, scoped to ACCOUNT. The static from factory is
 * the only way to create it. The private constructor throws NullPointerException when the address
 * is null.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
@ToString
public final class TrackingStoppedBySystemPipEvent extends TrackingChangedBySystemPipEvent {

    private TrackingStoppedBySystemPipEvent(@NonNull final String userEmailAddress) {
        super(userEmailAddress);
    }

    public static TrackingStoppedBySystemPipEvent from(final String userEmailAddress) {
        return new TrackingStoppedBySystemPipEvent(userEmailAddress);
    }

}
