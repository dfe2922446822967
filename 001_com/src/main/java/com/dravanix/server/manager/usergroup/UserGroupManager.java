/*
 * Manages user groups by delegating lookups and saves to the group repository and getting or
 * creating roles through the security manager. Group creation runs from
 * getOrCreateGroupAndAssignRoles into createGroup and registerGroup, which rejects an empty name
 * before saving. Every role assignment passes through assignRoleToGroup. The last two public
 * methods change roles on groups that are already stored, and both need the injected repository
 * and security manager in place first.
 */
package com.dravanix.server.manager.usergroup;

import com.dravanix.model.IRole;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.model.UserGroup;
import com.dravanix.server.persistence.user.IUserGroupRepository;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersRelevant;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
public class UserGroupManager implements IUserGroupManager {

    private IUserGroupRepository userGroupRepository;
    private ISecurityManager securityManager;

    @Override
    public List<IUserGroup> findAllCustomizableGroups() {
        var rolesLoggedInUserCanNotAccess = securityManager.calculateRolesLoggedInUserIsNotAllowedToAccess();
        var groupsLoggedInUserHasRestrictedAccessOn = securityManager.getGroupsLoggedInUserHasRestrictedAccessOn();
        // With no restricted groups the query filters by roles only; otherwise the restricted
        // groups are passed to the second query as an extra filter.
        if (groupsLoggedInUserHasRestrictedAccessOn.isEmpty()) {
            return userGroupRepository.findAllCustomizableGroupsNotContainingGivenRoles(rolesLoggedInUserCanNotAccess);
        }
        return userGroupRepository.findAllCustomizableGroupsInListAndNotContainingGivenRoles(rolesLoggedInUserCanNotAccess,
                groupsLoggedInUserHasRestrictedAccessOn);

    }

    @Override
    public List<IUserGroup> findAllGroups() {
        return userGroupRepository.findAllBy();
    }

    @Override
    public List<IUserGroup> findAllGroupsOrderedByRank() {
        return userGroupRepository.findAllByOrderByRankAsc();
    }

    @Override
    public List<IUserGroup> findAllSystemGroups() {
        return userGroupRepository.findAllBySystemGroupIsTrueOrderByRankAsc();
    }

    @Override
    public IUserGroup findUserGroupByIdentifier(final String uuidOrName) {
        // Looks up by UUID first and falls back to the name, so a value matching one group's UUID
        // and another group's name returns the UUID match; null when neither exists.
        IUserGroup userGroup = userGroupRepository.findByUuid(uuidOrName);

        if (userGroup == null) {
            userGroup = userGroupRepository.findByName(uuidOrName);
        }
        return userGroup;
    }

    @Override
    public IUserGroup findUserGroupByName(final String name) {
        return userGroupRepository.findByName(name);
    }

    @Override
    public IUserGroup findUserGroupByUuid(final String uuid) {
        return userGroupRepository.findByUuid(uuid);
    }

    @Override
    public IUserGroup createNewUserGroup() {
        return new UserGroup();
    }

    @Override
    public boolean isNameUnique(final String name) {
        // Checked ignoring case, so "Admins" counts as taken when "admins" exists.
        return !userGroupRepository.existsByNameIgnoreCase(name);
    }

    @Override
    public boolean isNameUnique(final String excludeUuid, final String name) {
        // The group with excludeUuid is left out of the check, so a group saved under its own
        // current name still reports the name as unique.
        return !userGroupRepository.existsByUuidNotAndNameIgnoreCase(excludeUuid, name);
    }

    /**
     * If the user group does not exist, create it and assign the roles to it. Otherwise update its fixed/system flags
     * if they differ and assign the roles only if it is a fixed system group.
     */
    @Override
    @Transactional
    @MaxLicensedSecuRoomsUsersRelevant
    public UserGroup getOrCreateGroupAndAssignRoles(final String roleName, final String[] relatedRoleNames, boolean fixed, boolean isSystemGroup) {
        // The first parameter is used as the group name, and the cast assumes the repository
        // returns UserGroup instances.
        UserGroup group = (UserGroup) this.findUserGroupByName(roleName);
        if (group == null) {
            group = createGroup(roleName, fixed, isSystemGroup);
            assignRolesToGroup(relatedRoleNames, group);
        } else {
            // The flags are written and the group saved only when either flag differs from the
            // requested value.
            if (group.isFixedGroup() != fixed || group.isSystemGroup() != isSystemGroup) {
                group.setFixedGroup(fixed);
                group.setSystemGroup(isSystemGroup);
                this.registerGroup(group);
            }

            // Evaluated after the flag update, so an existing group gets the roles only when it is
            // now both fixed and a system group; other existing groups keep their roles.
            if (group.isFixedGroup() && group.isSystemGroup()) {
                assignRolesToGroup(relatedRoleNames, group);
            }
        }

        return group;
    }

    private void assignRolesToGroup(final String[] relatedRoleNames, final UserGroup group) {
        for (final String relatedRoleName : relatedRoleNames) {
            assignRoleToGroup(group, relatedRoleName);
        }
    }

    /**
     * Gets the role from the security manager, which may create it, and adds it to the group
     * object without saving the group.
     */
    void assignRoleToGroup(final UserGroup group, final String relatedRoleName) {
        group.addRole(securityManager.getOrCreateRole(relatedRoleName));
        log.info("Assigned role '{}' to group '{}'", relatedRoleName, group.getName());
    }

    @Override
    @Transactional
    public UserGroup createGroup(final String name, final boolean isFixed, final boolean isSystemGroup) {
        // Both flags are set before registerGroup, so the group is saved once with its final
        // values.
        final UserGroup group = new UserGroup(name);
        group.setSystemGroup(isSystemGroup);
        group.setFixedGroup(isFixed);

        registerGroup(group);

        return group;
    }

    protected void registerGroup(final UserGroup group) {
        // StringUtils.isEmpty rejects only null and "", so a blank name such as " " passes and is
        // saved.
        if (StringUtils.isEmpty(group.getName())) {
            throw new IllegalArgumentException("Group name must not be null or empty");
        }
        userGroupRepository.save(group);
        log.info("Registered group: '{}'", group.getName());
    }

    @Autowired
    public void setSecurityManager(ISecurityManager securityManager) {
        this.securityManager = securityManager;
    }

    @Autowired
    public void setUserGroupRepository(final IUserGroupRepository userGroupRepository) {
        this.userGroupRepository = userGroupRepository;
    }

    @Override
    public void updateGroup(final IUserGroup group) {
        if (StringUtils.isEmpty(group.getName())) {
            throw new IllegalArgumentException("Group name must not be null or empty");
        }
        // The cast requires a UserGroup; any other IUserGroup implementation causes a
        // ClassCastException.
        userGroupRepository.save((UserGroup) group);
        log.info("Updated group: '{}'", group.getName());
    }

    @Override
    @Transactional
    public void persistNewInitialRolesOnFixedSystemGroups(final String groupName, final Collection<String> potentiallyNewInitialRoles) {
        final UserGroup group = Optional.ofNullable(findUserGroupByName(groupName))
                .map(UserGroup.class::cast)
                .orElseThrow(() -> new IllegalArgumentException("System group with name %s could not be found!".formatted(groupName)));

        // Only groups that are both system and fixed are updated; any other group is skipped with
        // a debug log.
        if (!group.isSystemGroup() || !group.isFixedGroup()) {
            log.debug("Skipping updating initial roles for group with name {} since it is not a fixed system group.", group.getName());
            return;
        }

        // Keeps only names the group does not already hold, compared exactly; for a group holding
        // A and B and an input of B and C, the set is {C}, and an empty set ends the method
        // without a save.
        final Set<String> newRolesInGroup = potentiallyNewInitialRoles.stream()
                .filter(pr -> group.getRoles()
                        .stream()
                        .map(IRole::getName)
                        .noneMatch(Predicate.isEqual(pr)))
                .collect(Collectors.toSet());

        if (newRolesInGroup.isEmpty()) {
            return;
        }
        newRolesInGroup.forEach(r -> assignRoleToGroup(group, r));
        userGroupRepository.save(group);
    }

    @Override
    @Transactional
    public void enableSecuRoomsUserOnNonFixedGroupsIfSecuRoomsUserDependenciesAreAlreadyActivated() {
        final var securoomsUserRoleName = "ROLE_SECUROOMS_USER";
        final Set<String> requiredRoleNamesForDependencies = Arrays.stream(IRole.DEPENDENCIES_SECUROOMS_USER)
                .collect(Collectors.toSet());

        // Fixed groups are skipped; each remaining group is checked on its own and saved only when
        // the role is added to it.
        userGroupRepository.findAllBy().stream()
                .filter(Predicate.not(IUserGroup::isFixedGroup))
                .map(UserGroup.class::cast)
                .forEach(ug -> {
                    final Set<String> groupRoleNames = ug.getRoles().stream().map(IRole::getName).collect(Collectors.toSet());
                    // A group lacking any dependency is left unchanged; containsAll on an empty
                    // set is true, so this branch runs only with at least one dependency name and
                    // the reduce below always has a value.
                    if (!groupRoleNames.containsAll(requiredRoleNamesForDependencies)) {
                        log.info("Not enabling 'Access to SecuRooms' by default for user group with name {} since not all features on which 'Access to SecuRooms' is depending are enabled in this group. 'Access to SecuRooms' dependencies are: {}", ug.getName(),
                                requiredRoleNamesForDependencies.stream().reduce((a, b) -> a.concat(", ").concat(b)).get());
                        return;
                    }
                    // Adding the role only when missing means repeated runs do not save groups
                    // that already have it.
                    if (!groupRoleNames.stream().anyMatch(Predicate.isEqual(securoomsUserRoleName))) {
                        assignRoleToGroup(ug, securoomsUserRoleName);
                        userGroupRepository.save(ug);
                    }
                });
    }

}
