/*
 * Root of the tracking-change events, holding their scope. Its package-private constructor,
 * generated by Lombok, throws NullPointerException when the scope is null.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public abstract class TrackingChangedPipEvent implements PipEvent {
    @NonNull TrackingScope trackingScope;

    public enum TrackingScope {
        USER, ACCOUNT
    }
}
