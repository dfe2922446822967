/*
 * An immutable sign-up event, created only through now(). now() stamps the current
 * UniformPreciseTime and stores the raw UUID of the user id. The e-mail value object and the
 * sign-up source are kept as given.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user has signed up. The user must already be persisted when this event is triggered.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuTransferUserSignedUp implements SecutransferUserEvent {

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

    /**
     * Lombok's null check makes now() throw NullPointerException when no source is passed, so
     * every sign-up must name where it came from.
     */
    @NonNull
    SignUpSource signUpSource;

    public static SecuTransferUserSignedUp now(final SecutransferUserId secutransferUserId,
                                               final SecutransferUserEmail secutransferUserEmail,
                                               final SignUpSource signUpSource) {
        return new SecuTransferUserSignedUp(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail, signUpSource);
    }
}
