package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Both SecuPasses of a user are to be removed. The event carries them as they were before the
 * reset.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassXReset implements SecuPassXEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    SecuPassX secuPassX;

    public static SecuPassXReset now(final SecuPassX secuPassX) {
        return new SecuPassXReset(UniformPreciseTime.now(), secuPassX);
    }

    @Override
    public UUID getAggregateId() {
        return secuPassX.getSecuPass().getSecutransferUserId().getId();
    }
}
