package com.dravanix.domain.commons.model;

import java.time.Instant;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A point in time on the UTC time line with the precision of {@link Instant}.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UniformPreciseTime {

    @NonNull
    Instant time;

    public static UniformPreciseTime now() {
        return new UniformPreciseTime(Instant.now());
    }

    public static UniformPreciseTime from(final Instant time) {
        return new UniformPreciseTime(time);
    }

    public Date getDate() {
        return Date.from(time);
    }
}
