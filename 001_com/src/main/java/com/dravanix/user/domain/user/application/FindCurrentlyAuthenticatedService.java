package com.dravanix.user.domain.user.application;

import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

/**
 * Finds the user of the current request.
 */
@RequiredArgsConstructor
public class FindCurrentlyAuthenticatedService {

	private final SecutransferUsers secutransferUsers;

	/**
	 * Empty when no user is logged in.
	 */
	public Optional<SecutransferUser> findCurrentlyAuthenticated() {
		return secutransferUsers.findCurrentlyAuthenticated();
	}

	/**
	 * For code that may only run for a logged-in user: without one, IllegalStateException is thrown.
	 */
	public SecutransferUser findCurrentlyAuthenticatedOrThrowException() {
		return findCurrentlyAuthenticated()
				.orElseThrow(() -> new IllegalStateException("No currently authenticated user could be found"));
	}
}
