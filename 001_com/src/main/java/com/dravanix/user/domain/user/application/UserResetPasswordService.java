package com.dravanix.user.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserError;
import com.dravanix.user.domain.user.model.SecutransferUserErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserPassword;
import com.dravanix.user.domain.user.model.SecutransferUserPasswordChanged;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;

/**
 * Completes a password reset: the user of the reset process ticket gets the new password.
 */
@RequiredArgsConstructor
public class UserResetPasswordService {

	private final SecutransferUsers secutransferUsers;

	/**
	 * The password has to pass the password policy. The new password is stored by the listener of
	 * SecutransferUserPasswordChanged; the user is returned on success.
	 */
	public Either<SecutransferUserError, SecutransferUser> changePassword(final String password, final String processTicketId) {
		final var user = secutransferUsers.findBy(processTicketId);
		if (user.isEmpty()) {
			return Result.fail(SecutransferUserError.from(SecutransferUserErrorCode.USER_DOES_NOT_EXIST));
		}

		final var secutransferUserPassword = SecutransferUserPassword.from(password, secutransferUsers.findUserPasswordPolicyRegex());
		if (Result.hasFailed(secutransferUserPassword)) {
			return Result.fail(SecutransferUserError.from(SecutransferUserErrorCode.PASSWORD_DOES_NOT_MATCH_POLICY));
		}

		final SecutransferUser secutransferUser = user.get();
		return Result.success(secutransferUsers.trigger(SecutransferUserPasswordChanged.now(
				secutransferUser.getId(),
				secutransferUser.getEmail(),
				secutransferUser.getFullName(),
				Result.getSuccess(secutransferUserPassword))));
	}
}
