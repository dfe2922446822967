package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.e2ee.domain.secupass.modelv2.SecuPassV2;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Both SecuPasses of a user have been registered at once.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassXRegistered implements SecuPassXEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    SecuPass secuPass;

    @NonNull
    SecuPassV2 secuPassV2;

    public static SecuPassXRegistered now(final SecuPass secuPass, final SecuPassV2 secuPassV2) {
        return new SecuPassXRegistered(UniformPreciseTime.now(), secuPass, secuPassV2);
    }

    /**
     * The registration of the SecuPass alone, as part of this registration; stamped with the time
     * of the call.
     */
    public SecuPassRegistered now() {
        return SecuPassRegistered.now(secuPass);
    }

    @Override
    public UUID getAggregateId() {
        return secuPass.getSecutransferUserId().getId();
    }
}
