package com.dravanix.service.usergroup;

import com.dravanix.model.IUserGroup;

import java.util.List;

/**
 * Service dedicated to user group functions.
 */
public interface IUserGroupService {

    /**
     * Finds all customizable user groups.
     *
     * @return user groups
     */
    List<IUserGroup> findAllCustomizableGroups();

    /**
     * Finds all user groups.
     *
     * @return user groups
     */
    List<IUserGroup> findAllGroups();

    /**
     * Finds all system user groups.
     *
     * @return user groups
     */
    List<IUserGroup> findAllSystemGroups();

    /**
     * Finds the user group by name.
     *
     * @param superGroup user group name
     * @return user group
     */
    IUserGroup findUserGroupByName(String superGroup);

    /**
     * Finds the user group by uuid.
     *
     * @param uuid the user group uuid
     * @return user group
     */
    IUserGroup findUserGroupByUuid(String uuid);

    /**
     * Instantiates and returns a new user group.
     *
     * @return the user group
     */
    IUserGroup createNewUserGroup();

    /**
     * Two overloads: one checks the name alone, the other also takes a group uuid.
     */
    boolean isNameUnique(String userGroupName);

    boolean isNameUnique(String userGroupName, String uuid);

}
