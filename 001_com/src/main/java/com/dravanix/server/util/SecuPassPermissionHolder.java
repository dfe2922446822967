package com.dravanix.server.util;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.service.IConfigService;

import lombok.extern.log4j.Log4j2;

/**
 * A utility class that is used to determine whether the current user is able to create SecuPasses, by
 * looking at their roles and the SecuPass setting.
 */
@Log4j2
public class SecuPassPermissionHolder {

    private final ISecurityManager securityManager;
    private final boolean secuPassSettingEnabled;

    public SecuPassPermissionHolder(IConfigService configService, ISecurityManager securityManager) {
        // Read once at construction, so later changes to the setting are not seen by this
        // instance.
        this.secuPassSettingEnabled =
            configService.findValueBoolean("config.group.secupass.enabled");
        this.securityManager = securityManager;
    }

    public boolean isAllowedToCreateSecuPass() {
        final IUser loggedInUser = securityManager.findLoggedInUser();

        if (loggedInUser != null) {
            // Both the role and the enabled setting are required. Without a logged-in user the
            // result is false.
            return loggedInUser.isMemberOfRole("config.group.secupass") && secuPassSettingEnabled;
        }

        log.debug("Did not find logged in user to determine if he is able to create a SecuPass!");

        return false;
    }

}
