package com.dravanix.server.manager.user;

import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.User;
import com.dravanix.service.user.IUserService;

import java.util.List;

/**
 * Extension of the user service to manage user specific business that is not in {@link IUserService}
 */
public interface IUserManager extends IUserService {

    /**
     * Add the specific user to the given group
     *
     * @param group
     * @param user
     */
    void addUserToUserGroup(final IUserGroup group, final IUser user);

    /**
     * Create a user with specified username
     *
     * @param username
     * @return the created user object
     */
    IUser createUser(final String username);

    /**
     * Takes the list of users and
     * persists all entities that are new or have been changed since they were loaded from the database.
     *
     * @param users
     * @return
     */
    List<User> saveUsers(final List<User> users);

    /**
     * Create a user with specified username.
     *
     * @param username
     * @param fixed    true == assign user to fixed group -> that cannot be removed
     * @return
     */
    IUser createUser(final String username, boolean fixed, boolean doNotRegisterInRepo);

    /**
     * Create user used for delivery (and just for this).
     *
     * @param email
     * @return
     */
    IUser createUserForDelivery(final String email);

    /**
     * Create a user used when someone registers via dataroom invitation sign up form
     *
     * @param email
     * @return
     */
    IUser createUserForDataroomInvitationSignUp(final String email);

    /**
     * Remove a user from a user group
     *
     * @param userUuid  uuid of the user
     * @param groupUuid uuid of the user group
     * @return user object
     */
    IUser removeUserFromUserGroup(final String userUuid, final String groupUuid);

    /**
     * Overrides the service declaration. The three-argument overload below also takes a language.
     */
    @Override
    IUser initializeUserObject(final String email, final String username);

    void updateLanguageOfUser(IUser user, final String language);

    IUser initializeUserObject(final String email, final String username, final String language);

    /**
     * The flag states whether the registration was invited, as the parameter name says. No other
     * meaning is implied here.
     */
    IUser initializeAutomaticallyGeneratedUser(final String email, final String username, final boolean registrationInvited);

    /**
     * @param samlAssertion the SAML Assertion of the user who wants to create a new DravaNix user account
     * @return the initialized user with roles and groups assigned
     */
    User initializeUserRegisteringThroughSamlLogin(final String samlAssertion, final String url);

    /**
     * Takes the persisted model of a user registered through SAML login and returns a User.
     */
    User patchUsersRegisteredThroughSamlLogin(final User modelOfPersistedItem);

    /**
     * Persists an entity that is new or has been changed since it was loaded from the database.
     *
     * @param item             user to register
     * @param registrationCase whether the user is saved as part of a registration
     * @return the saved user object
     */
    IUser saveUser(IUser item, boolean registrationCase);

    /**
     * registrationCase has the same meaning as in saveUser(IUser, boolean).
     */
    void prepareUserObjectForSelfSignUp(IUser user, boolean registrationCase);

    void setActivationKeyInUser(IUser user);

    /**
     * Single-argument delete. The documented overload with isForced below describes the checks.
     */
    void deleteUser(IUser item);

    /**
     * Deletes a user. If <code>isForced</code> is set to <code>false</code>, checks for connected meetings/historic
     * meetings/receipts and only deletes if there are none connected.
     *
     * @param item     user to delete
     * @param isForced does not perform any other checks than not deleting a "fixed" user
     */
    void deleteUser(IUser item, boolean isForced);

    /**
     * Deletes a user. This method is mainly for external interfaces (e.g. REST endpoints), where we cannot
     * assume that, when the user has been deleted, that the identifier continues to work.
     *
     * @param userUuidOrName the uuid or name of the user to be deleted
     * @param isForced       does not perform any other checks than not deleting a "fixed" user
     * @see #deleteUser(IUser, boolean)
     */
    void deleteUser(String userUuidOrName, boolean isForced);

    List<IUser> findAllUsers();


    /**
     * Disables by user UUID. The object overload below is the one the login verification manager
     * calls, and it ignores the returned flag.
     */
    boolean disableAccount(final String userUuid);
    boolean disableAccount(final IUser user);

    /**
     * @return the number of users that are not system users
     */
    int countNonSystemUsers();

    /**
     * The login verification manager passes the same identifier as both arguments, so a match on
     * either email or username is found. A null return is treated there as an unknown user and
     * turned into an IllegalArgumentException.
     */
    User findDravanixUserInDatabaseByEmailOrUsername(String emailAsUsername, String username);

    /**
     * @param searchPattern nullable - if given, only users matching ilike '%pattern%' will be returned.
     * @param limit         the max numbers to return. Use <=0 to disable the limit.
     * @return the filtered list of users
     */
    List<IUser> findUserBySearchPattern(String searchPattern, int limit);
}
