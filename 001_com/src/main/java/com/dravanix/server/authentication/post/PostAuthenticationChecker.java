package com.dravanix.server.authentication.post;

import com.dravanix.server.authentication.exception.aborting.LoginAbortingAuthenticationException;
import com.dravanix.server.authentication.exception.post.PostAuthenticationCheckException;

import org.springframework.security.core.Authentication;

/**
 * Contract how post authentication checkers must be defined
 */
@FunctionalInterface
public interface PostAuthenticationChecker {
	/**
	 * Checks an authentication. If an exception occurs this is added to the
	 * {@link PostAuthenticationCollectionException}. If an exception extends the
	 * {@link LoginAbortingAuthenticationException} no further checkers will be executed
	 * and authentication fails.
	 *
	 * @param authentication the authentication which should be checked
	 * @throws LoginAbortingAuthenticationException means that no further
	 *                                              checkers will be executed and the authentication fails
	 * @throws PostAuthenticationCheckException     an exception occurred during post check
	 *                                              (will be aggregated to one {@link PostAuthenticationCollectionException})
	 */
	void checkAuthentication(Authentication authentication) throws LoginAbortingAuthenticationException, PostAuthenticationCheckException;
}
