package com.dravanix.tfa.domain.app.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

/**
 * Port to the authenticator app registrations of the users.
 */
public interface AuthAppUsers {

    /**
     * Empty when there is no user with this id.
     */
    Optional<AuthAppUser> findBy(SecutransferUserId userId);

    /**
     * Keeps the secret shown to the user; the registration is not complete before the user has
     * confirmed it with a valid code.
     */
    AuthAppUser startRegistration(SecutransferUserId userId, TotpSecret secret);

    AuthAppUser completeRegistration(SecutransferUserId userId);

    /**
     * Removes secret and registration of the user. False when there was nothing to remove.
     */
    boolean reset(SecutransferUserId userId);
}
