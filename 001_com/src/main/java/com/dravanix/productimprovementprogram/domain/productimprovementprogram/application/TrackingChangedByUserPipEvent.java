/*
 * Base for tracking changes triggered by a user. It fixes the scope to USER and keeps the name of
 * the changed property, which same-package subclasses supply.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.Getter;
import lombok.NonNull;

@Getter
public abstract class TrackingChangedByUserPipEvent extends TrackingChangedPipEvent {
    @NonNull String propertyName;

    TrackingChangedByUserPipEvent(final String propertyName) {
        super(TrackingScope.USER);
        this.propertyName = propertyName;
    }
}
