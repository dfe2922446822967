/*
 * Base for tracking changes triggered by the system. It fixes the scope to ACCOUNT and keeps the
 * affected user's email address, which same-package subclasses supply.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.Getter;
import lombok.NonNull;

@Getter
public abstract class TrackingChangedBySystemPipEvent extends TrackingChangedPipEvent {
    @NonNull String userEmailAddress;

    TrackingChangedBySystemPipEvent(final String email) {
        super(TrackingScope.ACCOUNT);
        this.userEmailAddress = email;
    }
}
