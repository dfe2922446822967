package com.dravanix.server.manager.usergroup;

import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.UserGroup;
import com.dravanix.service.usergroup.IUserGroupService;

import java.util.Collection;
import java.util.List;

/**
 * Extension for the {@link IUserGroupService}.
 * This interface is for operations that are technically necessary in the code but not to APIs or GUIs.
 */
public interface IUserGroupManager extends IUserGroupService {

    /**
     * Uses {@link IUserGroupRepository#findAllByOrderByRankAsc()}
     *
     * @return List of Groups ordered by rank (asc)
     */
    List<IUserGroup> findAllGroupsOrderedByRank();

    /**
     * Either returns the group with the given uuid or the group with the given name - depending on what value is given and
     * whether the group with the given name or uuid exists.
     *
     */
    IUserGroup findUserGroupByIdentifier(String uuidOrName);

    /**
     * Returns the group with the given name, creating it if it does not exist, and assigns the given roles.
     *
     * @param fixed
     **/
    UserGroup getOrCreateGroupAndAssignRoles(final String groupName, final String[] roles, boolean fixed, boolean isSystemGroup);

    /**
     * UserGroupManager sets both flags before saving. It rejects a null or empty name with
     * IllegalArgumentException, but a whitespace-only name passes.
     */
    UserGroup createGroup(final String groupName, final boolean isFixed, final boolean isSystemGroup);

    /**
     * UserGroupManager casts the argument to UserGroup. It applies the same empty-name check
     * before saving.
     */
    void updateGroup(final IUserGroup group);

    /**
     * @param groupName                   of system group
     * @param potentiallyNewInitialRoles: only the roles that were added in the current version
     *                                    to the configuration.
     */
    void persistNewInitialRolesOnFixedSystemGroups(final String groupName, final Collection<String> potentiallyNewInitialRoles);

    /**
     * For every non-fixed group that already holds all SecuRooms user dependency roles, adds
     * ROLE_SECUROOMS_USER. Fixed groups are never touched.
     */
    void enableSecuRoomsUserOnNonFixedGroupsIfSecuRoomsUserDependenciesAreAlreadyActivated();
}
