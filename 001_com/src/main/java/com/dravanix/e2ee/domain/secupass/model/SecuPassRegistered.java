/*
 * Event stating that a SecuPass was registered. The static factory stamps the current time, and
 * the database repository builds the SECUPASS row from the SecuPass it carries.
 */
package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A SecuPass has been registered for a user.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuPassRegistered implements SecuPassEvent {

    /**
     * The initializer gives each event a fresh random id. Because the field is already
     * initialized, Lombok leaves it out of the constructor.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    SecuPass secuPass;

    public static SecuPassRegistered now(final SecuPass secuPass) {
        return new SecuPassRegistered(UniformPreciseTime.now(), secuPass);
    }
}
