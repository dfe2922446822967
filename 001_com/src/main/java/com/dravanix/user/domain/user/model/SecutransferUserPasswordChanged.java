/*
 * Immutable event whose only factory, now(), stamps the current time and passes on the raw UUID of
 * the typed id; besides the user's address and name it carries the checked, not yet encoded
 * password.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user has set a new password; the listener encodes and stores it.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserPasswordChanged implements SecutransferUserEvent {

    /**
     * This field is left out of the private constructor because it is initialized here, so every
     * event gets a fresh random id.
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

    /**
     * The Password inside prints as masked in toString, so logging the event keeps the password
     * text hidden.
     */
    @NonNull
    SecutransferUserPassword secutransferUserPassword;

    public static SecutransferUserPasswordChanged now(final SecutransferUserId secutransferUserId,
            final SecutransferUserEmail secutransferUserEmail,
            final SecutransferUserFullName secutransferUserFullName,
            final SecutransferUserPassword secutransferUserPassword) {
        return new SecutransferUserPasswordChanged(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail,
                secutransferUserFullName, secutransferUserPassword);
    }
}
