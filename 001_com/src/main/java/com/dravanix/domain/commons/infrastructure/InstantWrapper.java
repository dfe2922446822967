package com.dravanix.domain.commons.infrastructure;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A mutable holder of one point in time, shared between beans.
 */
@Getter
@Setter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class InstantWrapper {

    private Instant instant;

    public static InstantWrapper from(final Instant instant) {
        return new InstantWrapper(instant);
    }
}
