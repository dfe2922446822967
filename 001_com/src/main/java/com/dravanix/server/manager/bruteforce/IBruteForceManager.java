package com.dravanix.server.manager.bruteforce;

import com.dravanix.server.info.AuthenticationFailureInfo;

import java.util.List;

public interface IBruteForceManager {

    List<AuthenticationFailureInfo> getCurrentAuthenticationFailures();

    /**
     * Records one failure; passing the configured limit triggers locking and notifications.
     */
    void registerAuthenticationFailure(String authIdentifier, String logInfo);

    /**
     * Clears any failure count for the identifier.
     */
    void registerAuthenticationSuccess(String authIdentifier);

    /**
     * Resets all saved attempted logins for a list of users
     *
     * @param authIdentifiers list of authentication identifiers to be reset in this manager
     */
    void resetAuthenticationFailures(List<String> authIdentifiers);
}
