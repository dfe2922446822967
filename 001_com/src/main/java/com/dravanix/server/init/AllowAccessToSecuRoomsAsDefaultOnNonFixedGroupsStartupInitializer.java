/*
 * Runs once under its own executed key and hands all of its work to
 * userGroupManager.enableSecuRoomsUserOnNonFixedGroupsIfSecuRoomsUserDependenciesAreAlreadyActivated;
 * which groups change is decided there.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Order(16)
@Component
public class AllowAccessToSecuRoomsAsDefaultOnNonFixedGroupsStartupInitializer extends BaseOneTimeStartupInitializer {

    /**
     * Package-private and filled only by the qualified setter below, so it must be injected before
     * init() reaches doInit.
     */
    IUserGroupManager userGroupManager;

    public AllowAccessToSecuRoomsAsDefaultOnNonFixedGroupsStartupInitializer(final IConfigManager configManager){
        super(configManager,"dravanix.init.allow.access.to.securooms.as.default.on.non.fixed.groups");
    }

    @Override
    protected void doInit() throws IOException {
        userGroupManager.enableSecuRoomsUserOnNonFixedGroupsIfSecuRoomsUserDependenciesAreAlreadyActivated();
    }

    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager) { this.userGroupManager = userGroupManager; }


}
