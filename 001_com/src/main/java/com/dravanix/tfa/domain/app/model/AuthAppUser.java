package com.dravanix.tfa.domain.app.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user as far as the authenticator app is concerned. A user with a secret but not yet
 * registered has been shown the QR code, but has not yet confirmed it with a valid code.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AuthAppUser {

    @NonNull
    SecutransferUserId userId;

    /**
     * The account name shown in the authenticator app.
     */
    @NonNull
    String accountName;

    /**
     * Whether one of the user's groups obliges the user to log in with an authenticator app.
     */
    boolean configuredToUseAuthApp;

    TotpSecret secret;

    boolean registered;

    public static AuthAppUser from(final SecutransferUserId userId, final String accountName, final boolean configuredToUseAuthApp,
                                   final TotpSecret secret, final boolean registered) {
        return new AuthAppUser(userId, accountName, configuredToUseAuthApp, secret, registered);
    }

    public Optional<TotpSecret> getSecret() {
        return Optional.ofNullable(secret);
    }
}
