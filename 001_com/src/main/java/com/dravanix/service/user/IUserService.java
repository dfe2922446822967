package com.dravanix.service.user;

import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.util.List;

/**
 * Service dedicated to user functions.
 */
public interface IUserService {

    /**
     * Does not extend the IService marker, unlike the services in the parent package.
     */
    void addUsersToUserGroup(IUserGroup userGroup, List<IUser> randomUsers);

    /**
     * Returns a boolean outcome for the uuid and activation code given.
     */
    boolean activateUser(String uuid, String activationCode);

    /**
     * Finds the user by email.
     *
     * @param adminEmail user email
     * @return the user
     */
    IUser findUserByEmail(String adminEmail);

    /**
     * Finds the user by username.
     *
     * @param adminUser username
     * @return the user
     */
    IUser findUserByUsername(String adminUser);

    /**
     * Initializes a user object.
     *
     * @param username the username of the user
     * @param email the email of the user
     * @return the initialized user object
     */
    IUser initializeUserObject(String username, String email);

    IUser saveUser(IUser iUser);

    void deleteUser(final String userUuid);

    /**
     * Page and size are boxed Integer, so null is a possible argument; sort field and order are
     * plain strings.
     */
    List<IUser> findPageOfUsers(Integer page, Integer size, String sortField, String sortOrder);

    List<IUser> findPageOfUsersBySearchPattern(Integer page, Integer size, String filter, String sortField, String sortOrder);

    IUser findUserByUuid(String uuid);

    /**
     * The user state comes back as an int code rather than an enum.
     */
    int checkUserState(IUser iUser);

    /**
     * The license type is an int code; the count is returned as an int.
     */
    int countUsersByLicenseType(int licenseType);

    int countSecuRoomsLicensedUsers();

    int countUsersBySearchPattern(String searchPattern);

}
