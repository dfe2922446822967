/*
 * Immutable event built only by now(), which takes the current time and the raw UUID from the
 * typed id; it carries the user's address and name but no password.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user has asked for a password reset; the listener creates the process ticket and mails the link.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserResetPasswordProcessStarted implements SecutransferUserEvent {

    /**
     * This field is initialized here and so left out of the private constructor; each event has
     * its own random id.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID secutransferUserId;

    @NonNull
    SecutransferUserEmail secutransferUserEmail;

    @NonNull
    SecutransferUserFullName secutransferUserFullName;

    public static SecutransferUserResetPasswordProcessStarted now(final SecutransferUserId secutransferUserId,
            final SecutransferUserEmail secutransferUserEmail,
            final SecutransferUserFullName secutransferUserFullName) {
        // A null argument is rejected with NullPointerException by Lombok's checks, or by getId()
        // for the id.
        return new SecutransferUserResetPasswordProcessStarted(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail, secutransferUserFullName);
    }
}
