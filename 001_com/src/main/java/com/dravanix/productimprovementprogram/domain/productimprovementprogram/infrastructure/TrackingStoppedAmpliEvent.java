/*
 * Mirror of the tracking-started wrapper for stops. It reduces a user-stopped or system-stopped
 * PIP event to its tracking scope and builds an Amplitude TrackingStopped event from it. Because
 * only the scope is kept, equality and toString ignore whether the user or the system stopped
 * tracking.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.Event;
import com.amplitude.ampli.TrackingStopped;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingChangedPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStoppedBySystemPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStoppedByUserPipEvent;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class TrackingStoppedAmpliEvent implements AmpliEvent {

    @Getter
    @NonNull
    private final TrackingChangedPipEvent.TrackingScope trackingScope;

    public static TrackingStoppedAmpliEvent from(final TrackingStoppedByUserPipEvent trackingStoppedByUserPipEvent) {
        return new TrackingStoppedAmpliEvent(trackingStoppedByUserPipEvent.getTrackingScope());
    }

    public static TrackingStoppedAmpliEvent from(final TrackingStoppedBySystemPipEvent trackingStoppedBySystemPipEvent) {
        return new TrackingStoppedAmpliEvent(trackingStoppedBySystemPipEvent.getTrackingScope());
    }

    @Override
    public Event buildEvent() {
        return TrackingStopped.builder()
                .trackingScope(mapToAmpliTrackingScope(trackingScope))
                .build();
    }

    private static TrackingStopped.TrackingScope mapToAmpliTrackingScope(TrackingChangedPipEvent.TrackingScope trackingScope) {
        // Exhaustive over the domain enum without a default. USER and ACCOUNT map by name, and any
        // added domain scope must gain a case here to compile.
        return switch (trackingScope) {
            case USER -> TrackingStopped.TrackingScope.USER;
            case ACCOUNT -> TrackingStopped.TrackingScope.ACCOUNT;
        };
    }
}
