/*
 * Concrete event for tracking started by a user, scoped to USER. The static from factory is the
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
public final class TrackingStartedByUserPipEvent extends TrackingChangedByUserPipEvent {

    private TrackingStartedByUserPipEvent(@NonNull final String propertyName) {
        super(propertyName);
    }

    public static TrackingStartedByUserPipEvent from(final String propertyName) {
        return new TrackingStartedByUserPipEvent(propertyName);
    }

}
