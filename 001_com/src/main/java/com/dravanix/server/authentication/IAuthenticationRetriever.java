package com.dravanix.server.authentication;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import org.springframework.security.core.Authentication;

/**
 * The request overloads read the UUID from the Spring Session. The no-argument overload uses the
 * request bound to the current thread. The Authentication overload reads the principal instead of
 * a session.
 */
public interface IAuthenticationRetriever {

    /**
     * @param httpRequest to retrieve the session from
     * @return the authenticated user with the given httpRequest Session.
     */
    Optional<String> retrieveAuthenticatedUserUuid(HttpServletRequest httpRequest);

    /**
     * @return The UUID of the currently authenticated user, None, if no user is authenticated
     */
    Optional<String> retrieveAuthenticatedUserUuid();

    /**
     * @param httpRequest to retrieve the session from
     * @return the authenticated user with the given httpRequest Session.
     * @throws SessionAuthenticationException if the user cannot be retrieved
     */
    String retrieveAuthenticatedUserUuidOrFail(HttpServletRequest httpRequest);

    /**
     * @param auth to retrieve the login uuid from
     * @return the authenticated user with the given auth Session.
     */
    Optional<String> retrieveAuthenticatedUserUuid(Authentication auth);
}
