/*
 * Resolves the currently logged-in user by taking the UUID from the authentication retriever,
 * loading that user from the repository, and merging group configurations into it before returning
 * it. The UUID-only methods skip the repository and delegate straight to the retriever.
 * Collaborators arrive through setter injection, so these methods need Spring wiring before they
 * are called.
 */
package com.dravanix.server.authentication;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.user.IUserRepository;

import java.util.Optional;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;
import org.springframework.stereotype.Component;

@Log4j2
@Component
public class LoggedInUserRetriever implements ILoggedInUserRetriever {

    private IAuthenticationRetriever authenticationRetriever;
    private IUserRepository userRepository;
    private IConfigManager configManager;

    @Override
    public Optional<IUser> retrieveLoggedInUser() {
        // A null from findByUuid becomes empty through map, so the group merge runs only on a user
        // that was actually loaded.
        return authenticationRetriever.retrieveAuthenticatedUserUuid()
                .map(userRepository::findByUuid)
                .map(user -> {
                    // Also add the groups to the user to work with their configurations, too
                    configManager.combineGroupConfigurations(user);
                    return user;
                });
    }

    @Override
    public IUser retrieveLoggedInUserOrFail() {
        return retrieveLoggedInUser().orElseThrow(() -> new SessionAuthenticationException("Could not retrieve logged in user."));
    }

    @Override
    public Optional<String> retrieveLoggedInUserUuid() {
        return authenticationRetriever.retrieveAuthenticatedUserUuid();
    }

    @Override
    public String retrieveLoggedInUserUuidOrFail() {
        // Same lookup as retrieveLoggedInUserUuid, except that a missing UUID becomes an exception
        // rather than an empty Optional.
        return authenticationRetriever.retrieveAuthenticatedUserUuid()
                .orElseThrow(() -> new SessionAuthenticationException("Could not retrieve logged in users uuid."));
    }

    @Autowired
    public void setAuthenticationRetriever(IAuthenticationRetriever authenticationRetriever) {
        this.authenticationRetriever = authenticationRetriever;
    }

    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}
