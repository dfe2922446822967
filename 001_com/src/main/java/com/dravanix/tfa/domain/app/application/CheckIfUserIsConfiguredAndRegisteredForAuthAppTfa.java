/*
 * Reports whether a user, given by uuid, has to log in with an authenticator app and whether one
 * is registered. The lookup errors (malformed uuid, unknown user) pass through unchanged;
 * otherwise both flags of the found user go into the DTO.
 */
package com.dravanix.tfa.domain.app.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.AuthAppUser;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa {

    private final AuthAppUsers authAppUsers;

    public Either<AuthAppError, TfaAuthAppUserConfigurationDTO> checkForUser(final String userUuid) {
        final Either<AuthAppError, AuthAppUser> user = AuthAppUserLookup.find(authAppUsers, userUuid);
        if (Result.hasFailed(user)) {
            // The failure is rebuilt because the success type differs from the lookup's.
            return Result.fail(Result.getFailure(user));
        }
        final AuthAppUser authAppUser = Result.getSuccess(user);
        return Result.success(TfaAuthAppUserConfigurationDTO.from(authAppUser.isConfiguredToUseAuthApp(), authAppUser.isRegistered()));
    }
}
