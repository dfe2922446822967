package com.dravanix.e2ee.domain.secupass.modelv2;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The version 2 key pair of a user is to be removed. The event carries the key pair as it was
 * before the reset.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassV2Reset implements SecuPassV2Event {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    SecuPassV2 secuPassV2;

    public static SecuPassV2Reset now(final SecuPassV2 secuPassV2) {
        return new SecuPassV2Reset(UniformPreciseTime.now(), secuPassV2);
    }

    @Override
    public UUID getAggregateId() {
        return secuPassV2.getSecutransferUserId().getId();
    }
}
