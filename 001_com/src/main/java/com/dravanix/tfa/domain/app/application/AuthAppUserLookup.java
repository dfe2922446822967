package com.dravanix.tfa.domain.app.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.AuthAppUser;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.experimental.UtilityClass;

/**
 * The lookup every authenticator app service starts with.
 */
@UtilityClass
class AuthAppUserLookup {

    /**
     * Fails with USER_ID_IS_NOT_VALID for a malformed uuid and with USER_NOT_FOUND for an unknown
     * user.
     */
    Either<AuthAppError, AuthAppUser> find(final AuthAppUsers authAppUsers, final String userUuid) {
        final var userId = SecutransferUserId.from(userUuid);
        if (Result.hasFailed(userId)) {
            return Result.fail(AuthAppError.USER_ID_IS_NOT_VALID);
        }
        return authAppUsers.findBy(Result.getSuccess(userId))
                .map(Result::<AuthAppError, AuthAppUser>success)
                .orElseGet(() -> Result.fail(AuthAppError.USER_NOT_FOUND));
    }
}
