/*
 * Runs once, guarded by the executed flag in BaseOneTimeStartupInitializer, to give system groups
 * the roles of modules that are both licensed and switched on in config. doInit gathers every
 * group except the one named GROUP_ANONYMOUS, along with the active module names. It then tries
 * each module on each system group and saves a group only if at least one role was added.
 * enabled() reports false while the license is temporary.
 */
package com.dravanix.server.init;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.license.Module;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.Role;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Adds the roles of all licensed and enabled modules to the non-anonymous system groups, unless the license is temporary.
 */
@Log4j2
@Order(5)
@Component
public class AddModuleRolesToGroupsStartupInitializer extends BaseOneTimeStartupInitializer {

    /**
     * Config key handed to the base class; its init() runs doInit only while this value reads
     * false, then stores true unless a retry was requested.
     */
    private static final String ENABLED_CONFIG_KEY = "dravanix.init.add.module.roles.executed";

    private ISecurityManager securityManager;

    private IUserGroupManager userGroupManager;

    private ILicenseManager licenseManager;

    public AddModuleRolesToGroupsStartupInitializer(IConfigManager configManager) {
        super(configManager, ENABLED_CONFIG_KEY);
    }

    private List<IUserGroup> getNonAnonymousGroups() {
        List<IUserGroup> groups = userGroupManager.findAllGroups();
        // CollectionUtils.filter keeps only the elements for which the predicate is true, so the
        // list returned by findAllGroups is narrowed in place and then returned.
        CollectionUtils.filter(groups, group -> !"GROUP_ANONYMOUS".equals(((IUserGroup)group).getName()));
        return groups;
    }

    private List<String> getActiveModuleNames() {
        // Copied into a new list so the filters below remove names from the copy and leave
        // Module.ALL_MODULE_NAMES untouched.
        List<String> moduleNames = new ArrayList<>(Module.ALL_MODULE_NAMES);
        CollectionUtils.filter(moduleNames, m -> licenseManager.hasModuleEnabled(m));
        // A name survives only if both checks pass; for example, a licensed module whose
        // "<name>.enabled" config value is false is dropped here.
        CollectionUtils.filter(moduleNames, m -> getConfigManager().findValueBoolean(m + ".enabled"));
        return moduleNames;
    }

    @Override
    public boolean enabled() {
        return !licenseManager.isLicenseTemporary();
    }

    @Override
    protected void doInit() {
        List<IUserGroup> groups = getNonAnonymousGroups();
        List<String> moduleNames = getActiveModuleNames();

        log.debug("Adding modules roles to groups");

        for (IUserGroup group : groups) {
            boolean hasAddedAnyModule = false;
            // only system groups get new module roles
            if (!group.isSystemGroup()) {
                continue;
            }
            for (String moduleName : moduleNames) {
                // separate if so that addModuleToGroup is executed for every module
                if (addModuleToGroup(group, moduleName)) {
                    hasAddedAnyModule = true;
                }
            }
            if (hasAddedAnyModule) {
                // Only groups that actually gained a role are written, so a run that changes
                // nothing saves no groups.
                securityManager.saveUserGroup(group);
            }
        }
    }

    private boolean addModuleToGroup(IUserGroup group, String moduleName) {
        boolean didAddRole = false;
        boolean isUserSystemRole = group.getUserGroupType() == 10;

        // getOrCreateRole runs for every active module and group pair, so the role exists after
        // this call even when the group does not receive it.
        final Role moduleRole = securityManager.getOrCreateRole(moduleName);
        final boolean dependenciesFulfilled = securityManager.checkRoleDependenciesFulfilled(group, moduleRole.getName());

        // The role is added when the dependency check passes and either moduleRole.isLicensed() is
        // false or the group type is 10. For example, a role reporting itself licensed, with
        // fulfilled dependencies, is added only to groups of type 10.
        boolean groupLockedBecauseOfNotLicensedDependencies = moduleRole.isLicensed();
        if ((!groupLockedBecauseOfNotLicensedDependencies || isUserSystemRole) && dependenciesFulfilled) {
            group.addRole(moduleRole);
            didAddRole = true;
        }

        return didAddRole;
    }

    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setSecurityManager(@Qualifier("securityManager") ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }


    @Autowired
    public void setUserGroupManager(@Qualifier("userGroupManager") IUserGroupManager userGroupManager){
        this.userGroupManager = userGroupManager;
    }

}
