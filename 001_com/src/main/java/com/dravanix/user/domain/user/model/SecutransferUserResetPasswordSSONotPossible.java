/*
 * Immutable event with the same fields as the reset-started event, made only by now(), which
 * stamps the current time and stores the typed id as its raw UUID.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user whose account is managed by single sign-on has asked for a password reset, which is not possible.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserResetPasswordSSONotPossible implements SecutransferUserEvent {

    /**
     * Each instance draws a fresh random id here, which is why the private constructor does not
     * take it.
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

    public static SecutransferUserResetPasswordSSONotPossible now(final SecutransferUserId secutransferUserId,
            final SecutransferUserEmail secutransferUserEmail,
            final SecutransferUserFullName secutransferUserFullName) {
        // Passing null for any value throws NullPointerException, from getId() or from Lombok's
        // checks.
        return new SecutransferUserResetPasswordSSONotPossible(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail, secutransferUserFullName);
    }
}
