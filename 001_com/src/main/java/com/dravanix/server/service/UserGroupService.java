/*
 * Serves user-group queries and group creation, delegating each call to the user-group manager and
 * turning its results into UserGroupDTO objects through the DTO assembler. List methods map whole
 * collections and single lookups map one group. The name-uniqueness checks return the manager's
 * boolean untouched. Both collaborators arrive through autowired setters, which must have run
 * before any method is used.
 */
package com.dravanix.server.service;

import com.dravanix.dto.UserGroupDTO;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.service.usergroup.IUserGroupService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component
public class UserGroupService implements IUserGroupService {
    private IUserGroupManager userGroupManager;
    private DTOAssembler assembler;

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public List<IUserGroup> findAllCustomizableGroups() {
        // Raw List types let the manager's result go into mapCollection and let the mapped
        // collection come back as List<IUserGroup> without generic conversion; findAllGroups and
        // findAllSystemGroups repeat this pattern.
        final List userGroups = this.userGroupManager.findAllCustomizableGroups();
        return (List) this.assembler.mapCollection(userGroups, UserGroupDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public List<IUserGroup> findAllGroups() {
        final List userGroups = this.userGroupManager.findAllGroups();
        return (List) this.assembler.mapCollection(userGroups, UserGroupDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public List<IUserGroup> findAllSystemGroups() {
        final List userGroups = this.userGroupManager.findAllSystemGroups();
        return (List) this.assembler.mapCollection(userGroups, UserGroupDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public boolean isNameUnique(final String groupName) {
        return this.userGroupManager.isNameUnique(groupName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public boolean isNameUnique(final String uuidOfGroupExcludedFromCheck, final String userGroupName) {
        // The first argument is the UUID of a group excluded from the comparison; it is passed on
        // unchanged together with the name.
        return this.userGroupManager.isNameUnique(uuidOfGroupExcludedFromCheck, userGroupName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
    public IUserGroup findUserGroupByName(final String userGroupName) {
        final IUserGroup group = this.userGroupManager.findUserGroupByName(userGroupName);
        // This lookup names UserGroupDTO as the explicit mapping target, whereas
        // findUserGroupByUuid below calls mapToDTO and casts the result to IUserGroup.
        return this.assembler.map(group, UserGroupDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
    public IUserGroup findUserGroupByUuid(final String uuid) {
        final IUserGroup group = this.userGroupManager.findUserGroupByUuid(uuid);
        // mapToDTO receives no target class, so the assembler decides the result type; if that
        // result is not an IUserGroup, this cast throws ClassCastException.
        return (IUserGroup) this.assembler.mapToDTO(group);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("!@securityManager.hasRestrictedAccessOnUserGroups(authentication)")
    public IUserGroup createNewUserGroup() {
        // The expression negates the securityManager check, so the call is allowed only when that
        // bean reports no restricted access on user groups for the caller.
        final IUserGroup group = this.userGroupManager.createNewUserGroup();
        return (IUserGroup) this.assembler.mapToDTO(group);
    }

    /**
     * @param assembler The Dto assembler to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setAssembler(final DTOAssembler assembler) {
        this.assembler = assembler;
    }

    /**
     * @param userGroupManager The {@link IUserGroupManager} to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setUserGroupManager(final IUserGroupManager userGroupManager) {
        this.userGroupManager = userGroupManager;
    }
}
