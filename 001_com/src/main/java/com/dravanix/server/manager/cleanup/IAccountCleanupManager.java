package com.dravanix.server.manager.cleanup;

import com.dravanix.model.IUserGroup;

/**
 * Single-method contract, so a lambda can implement it.
 */
@FunctionalInterface
public interface IAccountCleanupManager {
    /**
     * Trigger account cleanup for the provided combination of uuid and group
     * @param userUuid User to clean up
     * @param group Group of the user
     */
    void handleCleanupForUserAndGroup(String userUuid, IUserGroup group);
}
