/*
 * An immutable login event, created only through now(). now() stamps the current
 * UniformPreciseTime and unwraps the user id to its raw UUID. The e-mail is kept as its value
 * object.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user has logged in.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuTransferUserLoggedIn implements SecutransferUserEvent {

    /**
     * Initialized at the field, so Lombok leaves it out of the private constructor and each event
     * draws its own random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID secutransferUserId;

    @NonNull
    SecutransferUserEmail secutransferUserEmail;

    public static SecuTransferUserLoggedIn now(final SecutransferUserId secutransferUserId,
            final SecutransferUserEmail secutransferUserEmail) {
        return new SecuTransferUserLoggedIn(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail);
    }
}
