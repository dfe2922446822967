/*
 * Declares the contract of an account service, extending the IService marker: password changes and
 * checks, reset and email-update tickets, user registration and saving, user-group and role
 * handling, and language, phone and two-factor settings. Callers hold only this interface, so each
 * method's side effects and null handling come from the implementation supplied.
 */
package com.dravanix.service;

import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserInfoDTO;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;

import java.util.List;
import java.util.Set;

public interface ISecurityService extends IService {

    /**
     * Takes only the new password; no user is passed in, so the implementation must resolve which
     * user it applies to.
     */
    boolean changePasswordOfLoggedInUser(String password);

    boolean checkValueMatchesCurrentPasswordOfUser(String value, String username);

    boolean isPasswordValid(String password);

    void createAndSendPasswordResetTicket(String to);

    void createAndSendEmailUpdateTicket(UserDTO logged, String newEmailAddress);

    void deleteUserGroup(String uuid);

    boolean hasRestrictedAccessOnUserGroups(IUser user);

    IRole findRoleByName(String name);

    /**
     * A final modifier on an interface parameter binds no implementer, which may drop it.
     */
    UserInfoDTO findUserInfoByUuid(final String userUuid);

    List<IUser> findUsersByUserGroupSearchByPattern(IUserGroup userGroup, String query);

    boolean isEmailAddressAlreadyInUse(String email);

    boolean isUsernameAlreadyInUse(String username);

    void registerNewUser(IUser newUser, String password, boolean sendNotification);

    void removeUsersFromUserGroup(IUserGroup userGroup, List<IUser> users);

    void resetKeyPairOfUser(String uuid);

    void savePhoneForUser(IUser user, String phone);

    IUserGroup saveUserGroup(IUserGroup userGroup);

    /**
     * Overload of the single-argument saveUserGroup that also takes a role set.
     */
    IUserGroup saveUserGroup(IUserGroup userGroup, Set<IRole> roles);

    IUser saveUserInitiatedByAdminWithNewPassword(IUser user, String password);

    IUser saveUserInitiatedByAdmin(IUser user);

    IUser saveUserWithNewPassword(final IUser iUser, String newPassword);

    void sendUserCreatedNotificationToLoggedInUser();

    void sendUserDataNotification(IUser user);

    void setForceNewPasswordDateOnUserAndSave(IUser user, long timestamp);

    IUser setLanguageOnUser(IUser user, String language);

    void setTfaObligationOnUserAndSave(IUser user, boolean tfaObligation);

    void setLanguageOnUserAndSave(String userUuid, String language);

    void setNewPasswordOnForcedUserAndSave(IUser user, String newPassword);

    void updateUserGroupRanks(String userGroupUuid, String ranks);

    void updateUsernameAndPasswordOfLoggedInUser(IUser user, String newPassword);

    boolean isTfaObligatedUserWithoutPhone(IUser user);

    boolean checkTfaObligationForUser(IUser user);

}
