/*
 * Checks a user's authenticator app code in a fixed order: find the user, require a stored secret,
 * require a non-blank code, then validate it at the current time with the configured TOTP
 * settings. Each step fails with its own AuthAppError, so a user without a secret gets
 * USER_NOT_REGISTERED before the code is looked at.
 */
package com.dravanix.tfa.domain.app.application;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.AuthAppUser;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;
import com.dravanix.tfa.domain.app.model.Totp;
import com.dravanix.tfa.domain.app.model.TotpConfiguration;
import com.dravanix.tfa.domain.app.model.TotpSecret;

import io.vavr.control.Either;

import java.time.Instant;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks the code of a user's authenticator app.
 */
@RequiredArgsConstructor
@Log4j2
public class VerifyUserTfaAuthAppCode {

    private final AuthAppUsers authAppUsers;
    private final IConfigManager configManager;

    /**
     * The first valid code of a user whose registration was started completes the registration.
     */
    public Either<AuthAppError, AuthAppUser> verify(final String userUuid, final String code) {
        final Either<AuthAppError, AuthAppUser> user = AuthAppUserLookup.find(authAppUsers, userUuid);
        if (Result.hasFailed(user)) {
            return Result.fail(Result.getFailure(user));
        }
        final AuthAppUser authAppUser = Result.getSuccess(user);
        final Optional<TotpSecret> secret = authAppUser.getSecret();
        // A user without a secret has not started a registration; a started, unconfirmed one
        // already has a secret and goes on.
        if (secret.isEmpty()) {
            return Result.fail(AuthAppError.USER_NOT_REGISTERED);
        }
        if (StringUtils.isBlank(code)) {
            return Result.fail(AuthAppError.CODE_IS_MISSING);
        }
        // Surrounding whitespace is stripped first, so a pasted code with spaces still validates.
        if (!Totp.with(TotpConfiguration.from(configManager)).isValid(secret.get(), code.strip(), Instant.now())) {
            return Result.fail(AuthAppError.CODE_IS_NOT_VALID);
        }

        // Only here is the registration completed; the user returned by completeRegistration is
        // passed on, not the one loaded above.
        if (!authAppUser.isRegistered()) {
            log.info("User [{}] completed the registration of an authenticator app", userUuid);
            return Result.success(authAppUsers.completeRegistration(authAppUser.getUserId()));
        }
        return Result.success(authAppUser);
    }
}
