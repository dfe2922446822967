/*
 * Decides a user's group memberships on login from three switches supplied by subclasses. It
 * resolves group names to IUserGroup objects through userGroupManager. map takes exactly one path:
 * overwrite clears the groups and refills them from context names or defaults; otherwise context
 * groups are added only when the user has none; otherwise defaults are added only for a new user.
 * Names that do not resolve are logged and skipped, so they never fail the mapping.
 */
package com.dravanix.server.authentication.mapping;

import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.server.model.User;
import com.dravanix.server.security.domain.saml.infrastructure.IProviderContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Log4j2
@RequiredArgsConstructor
@Getter
public abstract class GroupMapping {

    /**
     * Used for every name-to-group lookup in both the default and context paths.
     */
    private final IUserGroupManager userGroupManager;

    protected abstract boolean isMapContextGroups();

    protected abstract boolean isOverwriteGroups();

    protected abstract String[] getDefaultGroups();

    protected abstract void throwMappingException(String message);

    /**
     * Map groups from Provider to user overwriting old ones or add new groups dependent on config
     * @param providerContext Provider context, e.g. Key value attributes of user used for login
     * @param user DRAVANIX user
     */
    public void map(IProviderContext providerContext, User user, boolean newUser) {
        // Example: with overwrite false, map-context true and a user already in group A, a context
        // listing B changes nothing; with overwrite true and map-context false, groups become the
        // defaults whether or not the user is new.
        if(isOverwriteGroups()){
            overwriteGroups(user, providerContext.getGroups());
        } else {
            if(isMapContextGroups()){
                // Only map context groups if the user has no groups yet
                if(CollectionUtils.isEmpty(user.getGroups())) {
                    mapContextGroupsToUser(user, providerContext.getGroups());
                }
            } else if(newUser){
                mapDefaultGroupsToUser(user);
            }
        }
    }

    private void mapDefaultGroupsToUser(final User user) {
        log.debug("Mapping default groups to user '{}", user.getEmail());
        // getDefaultGroups must not return null, since Arrays.stream throws a NullPointerException
        // on a null array.
        Arrays.stream(getDefaultGroups()).forEach(groupName -> {
            final IUserGroup group = userGroupManager.findUserGroupByIdentifier(groupName);
            if (group == null) {
                log.error("Default group name '{}' not found.", groupName);
            } else if(!user.isMemberOfGroup(groupName)) {
                log.debug("Added group {} to user '{}'", groupName, user.getEmail());
                user.addGroup(group);
            }
        });
    }

    private void overwriteGroups(final User user, final List<String> contextRoles) {
        log.debug("Clearing groups and mapping groups to user '{}'.", user.getEmail());
        // Groups are cleared before refilling, so if no context name resolves, the user ends up
        // with no groups.
        user.removeAllGroups(); // Clear user roles
        if(isMapContextGroups()){
            // contextRoles must be non-null here, since size() is called on it before mapping.
            log.debug("Mapping #{} context roles to user '{}'.", contextRoles.size(), user.getEmail());
            mapContextGroupsToUser(user, contextRoles);
        } else {
            mapDefaultGroupsToUser(user);
        }
    }

    private void mapContextGroupsToUser(final User user, final List<String> contextRoles) {
        final ArrayList<String> missingGroups = new ArrayList<>();
        contextRoles.stream()
                .filter(StringUtils::isNotEmpty)
                .forEach(groupFromContext -> {
                    final IUserGroup group = userGroupManager.findUserGroupByIdentifier(groupFromContext);
                    if(group == null) {
                        missingGroups.add(groupFromContext);
                    } else {
                        user.addGroup(group);
                    }
                });
        if(!missingGroups.isEmpty()){
            log.debug("Group(s) with name(s) '{}' from SAML/LDAP context has/have not been found as DRAVANIX group(s), not mapping it. Please create it if you want it to be mapped.", String.join(", ", missingGroups));
        }
    }

}
