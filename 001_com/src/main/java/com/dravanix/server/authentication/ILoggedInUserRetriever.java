package com.dravanix.server.authentication;

import com.dravanix.model.IUser;

import java.util.Optional;

/**
 * Retrieves the currently logged in user.
 */
public interface ILoggedInUserRetriever {

    /**
     * @return the currently logged in user, if there is no logged in user - Optional.empty() is returned.
     */
    Optional<IUser> retrieveLoggedInUser();

    /**
     * @return the currently logged in User
     * @throws SessionAuthenticationException if the user cannot be retrieved
     */
    IUser retrieveLoggedInUserOrFail();

    /**
     * Retrieve the currently logged in users uuid - if there is a logged in user.
     * @return The UUID of the currently authenticated user, None, if no user is authenticated
     */
    Optional<String> retrieveLoggedInUserUuid();

    /**
     * @return the currently logged in Users UUID
     * @throws SessionAuthenticationException if the user cannot be retrieved
     */
    String retrieveLoggedInUserUuidOrFail();
}
