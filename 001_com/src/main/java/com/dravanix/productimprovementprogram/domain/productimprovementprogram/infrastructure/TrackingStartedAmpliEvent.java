/*
 * Carries the tracking scope from either a user-started or a system-started PIP event and turns it
 * into an Amplitude TrackingStarted event. Both factory methods keep only the scope, so the
 * generated equals treats two instances with the same scope as equal whatever started the
 * tracking. buildEvent maps the domain scope onto Ampli's own scope enum.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.Event;
import com.amplitude.ampli.TrackingStarted;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingChangedPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStartedBySystemPipEvent;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.TrackingStartedByUserPipEvent;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class TrackingStartedAmpliEvent implements AmpliEvent {

    @Getter
    @NonNull
    private final TrackingChangedPipEvent.TrackingScope trackingScope;

    public static TrackingStartedAmpliEvent from(final TrackingStartedByUserPipEvent trackingStartedByUserPipEvent) {
        return new TrackingStartedAmpliEvent(trackingStartedByUserPipEvent.getTrackingScope());
    }

    public static TrackingStartedAmpliEvent from(final TrackingStartedBySystemPipEvent trackingStartedBySystemPipEvent) {
        return new TrackingStartedAmpliEvent(trackingStartedBySystemPipEvent.getTrackingScope());
    }

    @Override
    public Event buildEvent() {
        return TrackingStarted.builder()
                .trackingScope(mapToAmpliTrackingScope(trackingScope))
                .build();
    }

    private static TrackingStarted.TrackingScope mapToAmpliTrackingScope(TrackingChangedPipEvent.TrackingScope trackingScope) {
        // This switch expression has no default, so a new constant in the domain scope enum needs
        // a matching case here before the code compiles.
        return switch (trackingScope) {
            case USER -> TrackingStarted.TrackingScope.USER;
            case ACCOUNT -> TrackingStarted.TrackingScope.ACCOUNT;
        };
    }
}
