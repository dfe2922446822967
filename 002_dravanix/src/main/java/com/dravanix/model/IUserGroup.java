package com.dravanix.model;

import java.io.Serializable;
import java.util.Set;

/**
 * A group of users; the group's roles are the roles of its members, its properties configure them.
 */
public interface IUserGroup extends IEntity, IPropertyProvider {

    // --Attributes-------------------------------------------------------------

    /**
     * Names of the groups whose roles cannot be changed; a group named here may only hold the roles
     * of its ROLES_<name> constant.
     */
    String[] GROUPS_FIXED_ROLES = { "GROUP_ANONYMOUS" };

    /**
     * Initial roles of the system groups, read by reflection as ROLES_<group name>.
     */
    String[] ROLES_GROUP_ROOT = { IRole.ROOT, IRole.ADMIN, IRole.USER_ADMIN, IRole.UI_USER, IRole.ANONYMOUS };

    String[] ROLES_GROUP_ADMIN = { IRole.ADMIN, IRole.USER_ADMIN, IRole.UI_USER, IRole.SENDER, IRole.RECEIVER,
            IRole.SUBMITTER, IRole.ANONYMOUS };

    String[] ROLES_GROUP_EMPLOYEE = { IRole.UI_USER, IRole.SENDER, IRole.SENDER_EXTERNAL, IRole.RECEIVER, IRole.SUBMITTER,
            IRole.SHARES_CAN_CREATE, IRole.SHARES_CAN_INVITE, IRole.SHARES_CAN_WRITE, IRole.ANONYMOUS };

    String[] ROLES_GROUP_GUEST = { IRole.UI_USER, IRole.SENDER, IRole.RECEIVER, IRole.SUBMITTER, IRole.ANONYMOUS };

    String[] ROLES_GROUP_ANONYMOUS = { IRole.ANONYMOUS, IRole.RECEIVER_ANONYMOUS };

    /**
     * Roles no user group can lose.
     */
    String[] ROLES_GROUP_CUSTOM_MINIMUM = { IRole.ANONYMOUS };

    // --Methods----------------------------------------------------------------

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    int getRank();

    void setRank(int rank);

    /**
     * 10 for a group with a licensed role, 30 otherwise.
     */
    int getUserGroupType();

    Set<IRole> getRoles();

    void addRole(IRole role);

    void removeRole(IRole role);

    boolean isMemberOfRole(String roleName);

    boolean isSystemGroup();

    boolean isFixedGroup();

    void addProperty(String key, Serializable value);
}
