/*
 * Fronts user management for anonymous, admin and permission-checked callers, forwarding each call
 * to the user manager. Incoming objects are mapped to the server model classes User and UserGroup
 * before the manager receives them. Results going out are mapped to UserDTO, or to UserInfoDTO for
 * the email and username lookups. Counting, activation and deletion pass their arguments straight
 * through. The assembler and the manager are set by autowired setters, which must have run first.
 */
package com.dravanix.server.service;

import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserInfoDTO;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.server.model.UserGroup;
import com.dravanix.service.user.IUserService;
import com.dravanix.util.Assert;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("userService")
public class UserServiceImpl implements IUserService {
    private IUserManager userManager;
    private DTOAssembler assembler;

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
    public void addUsersToUserGroup(final IUserGroup userGroup, final List<IUser> users) {
        // The group and its members are converted separately: the group to UserGroup and each list
        // element to User, with the raw List cast letting the mapped collection reach the manager.
        final IUserGroup group = this.assembler.map(userGroup, UserGroup.class);
        final List groupMembers = (List) this.assembler.mapCollection(users, User.class);
        this.userManager.addUsersToUserGroup(group, groupMembers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public boolean activateUser(final String userUuid, final String activationKey) {
        // This is open to ROLE_ANONYMOUS, so activation by key works without a session; the
        // manager's boolean is returned as is.
        return this.userManager.activateUser(userUuid, activationKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public IUser findUserByEmail(final String email) {
        final IUser user = this.userManager.findUserByEmail(email);
        // The anonymous lookups by email or username return a UserInfoDTO, while findUserByUuid
        // and the page queries return UserDTO.
        return this.assembler.map(user, UserInfoDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public IUser findUserByUsername(final String username) {
        final IUser user = this.userManager.findUserByUsername(username);
        return this.assembler.map(user, UserInfoDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public IUser initializeUserObject(final String username, final String email) {
        final IUser user = this.userManager.initializeUserObject(username, email);
        // The manager builds the user object from the username and email, and it is handed back as
        // a UserDTO.
        return this.assembler.map(user, UserDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkParam('accessUserPermissionChecker')")
    public IUser saveUser(final IUser user) {
        // Any IUser that is not a UserDTO is rejected before mapping, so other IUser
        // implementations never reach the manager.
        Assert.isAssignableFrom(user, UserDTO.class);
        final User mappedUser = this.assembler.map(user, User.class);
        this.userManager.saveUser(mappedUser);
        // The result is built from the user argument, mapped again to UserDTO after the save call
        // returns.
        return this.assembler.map(user, UserDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("checkParam('accessUserPermissionChecker')")
    public void deleteUser(final String uuid) {
        this.userManager.deleteUser(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public List<IUser> findPageOfUsers(final Integer page, final Integer iLimit, final String sOrderBy, final String sOrdering) {
        // The page number, limit, sort field and sort direction go to the manager unchanged, and
        // each element of the returned page is mapped to UserDTO.
        final List users = this.userManager.findPageOfUsers(page, iLimit, sOrderBy, sOrdering);
        return (List) this.assembler.mapCollection(users, UserDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public List<IUser> findPageOfUsersBySearchPattern(final Integer page, final Integer iLimit, final String sOrderBy, final String sOrdering, final String searchPattern) {
        final List users = this.userManager.findPageOfUsersBySearchPattern(page, iLimit, sOrderBy, sOrdering, searchPattern);
        return (List) this.assembler.mapCollection(users, UserDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public IUser findUserByUuid(final String uuid) {
        final IUser user = this.userManager.findUserByUuid(uuid);
        return this.assembler.map(user, UserDTO.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public int checkUserState(final IUser user) {
        // The user is mapped to the server User class because the manager's state check receives
        // that type; the int it returns is passed back as is.
        final User mappedUser = this.assembler.map(user, User.class);
        return this.userManager.checkUserState(mappedUser);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public int countUsersByLicenseType(final int licenseType) {
        // The counting methods return the manager's totals directly and all require
        // ROLE_USER_ADMIN.
        return this.userManager.countUsersByLicenseType(licenseType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public int countSecuRoomsLicensedUsers() {
        return this.userManager.countSecuRoomsLicensedUsers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public int countUsersBySearchPattern(final String searchPattern) {
        return this.userManager.countUsersBySearchPattern(searchPattern);
    }

    /**
     * @param assembler The Dto assembler to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setAssembler(final DTOAssembler assembler) {
        // denyAll blocks calls to this setter made through the security proxy; the @Autowired
        // annotation supplies the value when the bean is wired.
        this.assembler = assembler;
    }

    /**
     * @param userManager The {@link IUserManager} to set.
     */
    @Autowired
    @PreAuthorize("denyAll")
    public void setUserManager(final IUserManager userManager) {
        this.userManager = userManager;
    }
}
