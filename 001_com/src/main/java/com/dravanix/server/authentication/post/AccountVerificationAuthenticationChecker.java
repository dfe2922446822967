/*
 * Blocks login while the principal's account still needs verification. The login name is passed to
 * LoginAccountVerificationManager, and if it reports that verification is required, an
 * AccountVerificationAuthenticationException is thrown with both the name and the manager.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.server.authentication.exception.post.AccountVerificationAuthenticationException;
import com.dravanix.server.manager.verification.LoginAccountVerificationManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

/**
 * The bean name differs from the class name, so any lookup by name must use this string.
 */
@Component("emailVerificationAuthChecker")
@Order(5)
@RequiredArgsConstructor
@Log4j2
public class AccountVerificationAuthenticationChecker implements PostAuthenticationChecker {

	private final LoginAccountVerificationManager loginAccountVerificationManager;

	@Override
	public void checkAuthentication(Authentication authentication) throws AuthenticationException {

		String name = authentication.getName();
		if(loginAccountVerificationManager.isVerificationRequired(name)) {
			// The exception gets the manager itself as well as the name, so the code that handles
			// it can use both.
			throw new AccountVerificationAuthenticationException(name, loginAccountVerificationManager);
		}
	}
}
