/*
 * Enforces authenticator-app two-factor login for users configured to use it. The user is found by
 * name, and a use case reports whether that user is configured and registered. Missing users,
 * failed lookups and unconfigured users return without error. A user who is registered, or who
 * sent a code, has it verified and fails with TFA_AUTH_APP_AUTHORIZATION_FAILED if verification
 * fails. An unregistered user without a code is registered and denied with
 * TFA_AUTH_APP_REGISTRATION_REQUIRED plus the TOTP QR code URI. If registration fails, the login
 * aborts.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.authentication.details.CustomWebAuthenticationDetails;
import com.dravanix.server.authentication.exception.aborting.LoginAbortingAuthenticationException;
import com.dravanix.server.authentication.exception.post.AuthAppAuthenticationException;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.tfa.domain.app.application.CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.RegisterUserForAuthAppTfa;
import com.dravanix.tfa.domain.app.application.TfaAuthAppUserConfigurationDTO;
import com.dravanix.tfa.domain.app.application.VerifyUserTfaAuthAppCode;
import com.dravanix.tfa.domain.app.model.AuthAppError;
import com.dravanix.tfa.domain.app.model.TotpQrCode;
import com.dravanix.util.HeaderUtil;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

@Component("tfaAuthAppAuthChecker")
@Order(6)
@RequiredArgsConstructor
@Log4j2
public class TfaAuthAppAuthenticationChecker implements PostAuthenticationChecker {

	private final IUserManager userManager;
	private final CheckIfUserIsConfiguredAndRegisteredForAuthAppTfa checkIfUserIsConfiguredAndRegisteredForAuthAppTfa;
	private final RegisterUserForAuthAppTfa registerUserForAuthAppTfa;
	private final VerifyUserTfaAuthAppCode verifyUserTfaAuthAppCode;

	@Override
	public void checkAuthentication(Authentication authentication) throws AuthenticationException {
		String name = authentication.getName();
		User user = userManager.findDravanixUserInDatabaseByEmailOrUsername(name, name);
		if (user == null) {
			log.error("Unable to find user for TFA auth app. This should not be possible");
			return;
		}

		Either<AuthAppError, TfaAuthAppUserConfigurationDTO> possibleUserConfig = checkIfUserIsConfiguredAndRegisteredForAuthAppTfa.checkForUser(user.getUuid());
		// A failed lookup is only logged, so the login continues without any two-factor check.
		if (Result.hasFailed(possibleUserConfig)) {
			log.error("Unable to find user for tfa app. This should not be possible");
			return;
		}

		TfaAuthAppUserConfigurationDTO userConfig = Result.getSuccess(possibleUserConfig);

		if (!userConfig.getIsUserConfiguredToUseAuthAppTfa()) {
			return;
		}

		Object details = authentication.getDetails();
		String code = null;
		// Any other details type leaves the code null, which counts as no code below.
		if (details instanceof CustomWebAuthenticationDetails) {
			code = ((CustomWebAuthenticationDetails) details).getUserGivenAuthAppCode();
		}

		// Registered or code present means verify; unregistered with no code means register. A
		// registered user who sent no code still reaches verify, with a null code. An unregistered
		// user who sends a code is verified, not registered.
		if (userConfig.getIsUserRegistered() || code != null) {
			verifyCodeForUser(user, code);
			return;
		}

		startRegistrationForUser(user, possibleUserConfig, name);
	}

	private void verifyCodeForUser(User user, String code) {
		// The failure's content is ignored. Every failed Either becomes the same authorization
		// error.
		Either<?, ?> possibleValidation = verifyUserTfaAuthAppCode.verify(user.getUuid(), code);
		if (Result.hasFailed(possibleValidation)) {
			throw new AuthAppAuthenticationException(HeaderUtil.AuthorizationError.TFA_AUTH_APP_AUTHORIZATION_FAILED);
		}
	}

	private void startRegistrationForUser(User user, Either<AuthAppError, TfaAuthAppUserConfigurationDTO> possibleUserConfig, String username) {
		// Every login of an unregistered user without a code calls registerUser again.
		Either<AuthAppError, TotpQrCode> possibleRegistration = registerUserForAuthAppTfa.registerUser(user.getUuid());
		if (Result.hasSucceeded(possibleRegistration)) {
			TotpQrCode totpQrCode = Result.getSuccess(possibleRegistration);
			// Even a successful registration ends in an exception, so the login does not complete
			// here. The QR code URI travels inside it.
			throw new AuthAppAuthenticationException(HeaderUtil.AuthorizationError.TFA_AUTH_APP_REGISTRATION_REQUIRED, totpQrCode.getUri().toString());
		}
		AuthAppError error = Result.getFailure(possibleRegistration);
		log.error("Could not register user [{}] for tfa app with error: {}", username, error);
		// A registration failure throws LoginAbortingAuthenticationException with the error's
		// text. A verification failure throws AuthAppAuthenticationException instead.
		throw new LoginAbortingAuthenticationException(error.toString());
	}
}
