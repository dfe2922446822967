package com.dravanix.user.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserAccountType;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserError;
import com.dravanix.user.domain.user.model.SecutransferUserErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserResetPasswordProcessStarted;
import com.dravanix.user.domain.user.model.SecutransferUserResetPasswordSSONotPossible;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

/**
 * Starts the password reset of a user. The ticket and the mail are the work of the listeners of
 * the triggered events.
 */
@RequiredArgsConstructor
public class UserResetPasswordProcessService {

	private final SecutransferUsers secutransferUsers;

	/**
	 * Only registered users can reset their password. A SAML user cannot, and is told so by mail
	 * instead; that counts as success too. Empty on success, the error otherwise.
	 */
	public Optional<SecutransferUserError> startResetPasswortProcessForUser(final String email) {
		final var secutransferUserEmail = SecutransferUserEmail.from(email);
		if (Result.hasFailed(secutransferUserEmail)) {
			return Optional.of(SecutransferUserError.from(SecutransferUserErrorCode.EMAIL_ADDRESS_IS_NOT_VALID));
		}

		final Optional<SecutransferUser> user = secutransferUsers.findBy(Result.getSuccess(secutransferUserEmail));
		if (user.isEmpty()) {
			return Optional.of(SecutransferUserError.from(SecutransferUserErrorCode.USER_DOES_NOT_EXIST));
		}

		final SecutransferUser secutransferUser = user.get();
		if (!secutransferUser.getState().isRegistered()) {
			return Optional.of(SecutransferUserError.from(SecutransferUserErrorCode.USER_IS_NOT_REGISTERED));
		}

		if (secutransferUser.getAccountType() == SecutransferUserAccountType.SAML) {
			secutransferUsers.trigger(SecutransferUserResetPasswordSSONotPossible.now(
					secutransferUser.getId(), secutransferUser.getEmail(), secutransferUser.getFullName()));
		} else {
			secutransferUsers.trigger(SecutransferUserResetPasswordProcessStarted.now(
					secutransferUser.getId(), secutransferUser.getEmail(), secutransferUser.getFullName()));
		}
		return Optional.empty();
	}
}
