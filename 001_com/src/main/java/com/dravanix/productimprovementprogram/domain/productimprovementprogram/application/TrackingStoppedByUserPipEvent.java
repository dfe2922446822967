/*
 * Concrete event for tracking stopped by a user, scoped to USER. The static from factory is the
 * only way to create it. The private constructor throws NullPointerException when the property
 * name is null.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode(callSuper = true)
@ToString
public final class TrackingStoppedByUserPipEvent extends TrackingChangedByUserPipEvent {

    private TrackingStoppedByUserPipEvent(@NonNull final String propertyName) {
        super(propertyName);
    }

    public static TrackingStoppedByUserPipEvent from(final String propertyName) {
        return new TrackingStoppedByUserPipEvent(propertyName);
    }

}
