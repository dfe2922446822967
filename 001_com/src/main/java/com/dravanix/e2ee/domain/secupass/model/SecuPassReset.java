package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The SecuPass of a user is to be removed, together with the file keys encrypted for it. The version 2 key pair stays.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassReset implements SecuPassEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    SecuPass secuPass;

    public static SecuPassReset now(final SecuPass secuPass) {
        return new SecuPassReset(UniformPreciseTime.now(), secuPass);
    }
}
