package com.dravanix.tfa.domain.app.application;

import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.AuthAppUser;
import com.dravanix.tfa.domain.app.model.AuthAppUserResetted;
import com.dravanix.tfa.domain.app.model.AuthAppUsers;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

/**
 * Removes the authenticator app registration of a user, e.g. after the user lost the device. The
 * user is told by mail and registers again at the next login.
 */
@RequiredArgsConstructor
public class ResetUserFromAuthAppTfa {

    private final AuthAppUsers authAppUsers;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Fails with USER_NOT_REGISTERED when the user has neither a registration nor a started one.
     * On success the uuid of the user is returned.
     */
    public Either<AuthAppError, String> resetUser(final String userUuid) {
        final Either<AuthAppError, AuthAppUser> user = AuthAppUserLookup.find(authAppUsers, userUuid);
        if (Result.hasFailed(user)) {
            return Result.fail(Result.getFailure(user));
        }
        final AuthAppUser authAppUser = Result.getSuccess(user);
        if (!authAppUsers.reset(authAppUser.getUserId())) {
            return Result.fail(AuthAppError.USER_NOT_REGISTERED);
        }
        domainEventPublisher.publish(AuthAppUserResetted.now(authAppUser.getUserId()));
        return Result.success(authAppUser.getUserId().getId().toString());
    }
}
