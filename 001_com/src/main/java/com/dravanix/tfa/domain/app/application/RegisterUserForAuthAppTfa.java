package com.dravanix.tfa.domain.app.application;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.AuthAppUser;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;
import com.dravanix.tfa.domain.app.model.TotpConfiguration;
import com.dravanix.tfa.domain.app.model.TotpQrCode;
import com.dravanix.tfa.domain.app.model.TotpSecret;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

/**
 * Starts the registration of an authenticator app: the user gets the QR code to scan and confirms
 * it with the first valid code.
 */
@RequiredArgsConstructor
public class RegisterUserForAuthAppTfa {

    private final AuthAppUsers authAppUsers;
    private final IConfigManager configManager;

    /**
     * Only a user configured for the authenticator app and not yet registered can start a
     * registration. A secret already shown and not yet confirmed is shown again, so an app that
     * scanned it keeps working.
     */
    public Either<AuthAppError, TotpQrCode> registerUser(final String userUuid) {
        final Either<AuthAppError, AuthAppUser> user = AuthAppUserLookup.find(authAppUsers, userUuid);
        if (Result.hasFailed(user)) {
            return Result.fail(Result.getFailure(user));
        }
        final AuthAppUser authAppUser = Result.getSuccess(user);
        if (!authAppUser.isConfiguredToUseAuthApp()) {
            return Result.fail(AuthAppError.USER_NOT_CONFIGURED_FOR_AUTH_APP);
        }
        if (authAppUser.isRegistered()) {
            return Result.fail(AuthAppError.USER_ALREADY_REGISTERED);
        }

        final TotpSecret secret = authAppUser.getSecret()
                .orElseGet(() -> authAppUsers.startRegistration(authAppUser.getUserId(), TotpSecret.generate()).getSecret().orElseThrow());
        return Result.success(TotpQrCode.from(secret, authAppUser.getAccountName(), TotpConfiguration.from(configManager)));
    }
}
