/*
 * Declares the security service contract as one interface. It extends Spring Security's
 * UserDetailsService, so an implementation must also load users by username for authentication. It
 * merges ISecurityService and IAccountService with further operations on roles, user groups, key
 * pairs, password checks, two-factor recipients and session authentication. Only signatures are
 * declared here; the behaviour lives in implementing classes.
 */
package com.dravanix.server.manager.security;

import com.dravanix.dto.UserDTO;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.exception.RecipientNotFoundException;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.model.Role;
import com.dravanix.service.IAccountService;
import com.dravanix.service.ISecurityService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Set;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;

public interface ISecurityManager extends UserDetailsService,
        ISecurityService, IAccountService {

    Set<String> calculateRolesLoggedInUserIsNotAllowedToAccess();

    boolean isGroupE2eCompatible(IUserGroup group);

    @Override
    void createAndSendEmailUpdateTicket(UserDTO user, String emailAddress);

    List<IAccessDescriptor> findOldAccessKeysForUser(String userUuid, String publicKey, int maxRecords, int maximumBatchSize);

    Role getOrCreateRole(String role);

    boolean isAccountCleanupEnabled();

    boolean isE2EAccount(String account);

    boolean isLDAPUser(String account);

    IUser loadLoggedInUserFromSecurityContext();

    /**
     * CannotChangeKeyPairException is checked, so every caller that registers a public key,
     * encrypted private key and session key must handle or declare it.
     */
    void registerKeysOnUser(IUser user, String publicKey, String skEnc, String sessionKey) throws CannotChangeKeyPairException;

    void updateEncryptedPrivateKey(IUser user, String skEnc, String sessionKey);

    /**
     * Throws the same checked exception as registerKeysOnUser, so callers can switch between the
     * two without changing their error handling.
     */
    void registerKeysOnUserAndCreateReleaseableAccessDescriptors(IUser u, String userPublicKey, String userPrivateKeyEncrypted, String sessionKey) throws CannotChangeKeyPairException;

    void registerRole(Role role);

    void removeUserFromUserGroup(IUserGroup userGroup, IUser nextStep);

    void resetKeyPairOfUser(IUser user);

    IUser resolveOrRegisterUserForDelivery(String email, IDeliveryShare deliveryShare) throws RecipientNotFoundException;

    /**
     * Declares plain Exception, which forces callers to catch or rethrow the broadest checked
     * type, unlike the neighbouring resolve methods that declare only RecipientNotFoundException.
     */
    IUser resolveOrRegisterUserForDataroomInvitationSignUp(String userEmail) throws Exception;

    IUser resolveUserFromDatabase(String email) throws RecipientNotFoundException;

    IUser resolveUserFromDatabaseOrLdap(String email) throws RecipientNotFoundException;

    void saveRole(Role role);

    IUser saveUserInitiatedByAdmin(IUser user, boolean notify);

    IUser saveUserInitiatedByAdminWithNewPassword(IUser user, String temporaryPassword, boolean notify);

    void shrinkAuthoritiesToRoleSubmitter(IUser u);

    void updateModuleRoles(boolean rerun);

    IUserGroup updateRankIfNotSet(IUserGroup userGroup, int i);

    void updateSuperUser(String username, String password);

    /**
     * Overloaded: this form takes a group object, and the one below takes a tenant UUID string
     * with a rank.
     */
    void updateUserGroupRanks(IUserGroup userGroup, int i);

    void updateUserGroupRanks(String tenantUuid, int rank);

    void updateUserLoginDetails(Authentication authentication, HttpServletRequest req);

    List<IRecipient> findRecipientsWhoRequireTfaForLoggedInUser();

    List<IUser> findUsersByUserGroup(IUserGroup userGroup);

    List<IRecipient> findRecipientsWhoRequireTfaForDeliveryShare(String password);

    void createPasswordResetTicketAndSendServerSuccessfulNotification(String emailAddress);

    void initializeBasicSecurityEntitiesIfNotExisting();

    @Override
    boolean isPasswordValid(String oldPassword);

    void setPasswordOnUserObject(IUser registerMeOnlyUser, String encodedPasswd);

    void createAuthentication(IUser recipient, HttpSession session);

    /**
     * Reports the outcome as a boolean, so callers need to check it before relying on the session.
     */
    boolean authenticateByAuthenticationKey(String token, HttpSession session);

    Set<IUserGroup> getGroupsLoggedInUserHasNoAccessOn();

    Set<IUserGroup> getGroupsLoggedInUserHasRestrictedAccessOn();

    boolean hasRestrictedAccessOnUserGroups(Authentication authentication);

    boolean checkRoleDependenciesFulfilled(IUserGroup userGroup, String roleName);
}
