/*
 * Security-checked facade for user, user group, role, password and two-factor operations. Most
 * write methods follow one pattern: assert that the incoming object is the expected DTO type, map
 * it to the persistence entity with the assembler, call the security manager, and map the
 * manager's result back to a DTO. Read methods map their results the same way, while simple checks
 * and string-keyed calls go straight to the manager. Authorization differs per method and is set
 * only by the PreAuthorize expressions, which combine roles with named permission checkers.
 */
package com.dravanix.server.service;

import com.dravanix.dto.RoleDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.dto.UserGroupDTO;
import com.dravanix.dto.UserInfoDTO;
import com.dravanix.model.IRole;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.dto.DTOAssembler;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.server.model.UserGroup;
import com.dravanix.service.ISecurityService;
import com.dravanix.util.Assert;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

@Component("securityService")
@AllArgsConstructor
public class SecurityServiceImpl implements ISecurityService {

	/**
	 * Assertion message shared by the four methods that reject a null user.
	 */
	private static final String USER_GIVEN = "User must be given!";

	/**
	 * All three collaborators are set by the Lombok all-arguments constructor in declaration
	 * order; the security manager and assembler can also be replaced by setters that method
	 * security denies.
	 */
	private IUserManager userManager;
	private ISecurityManager securityManager;
	private DTOAssembler assembler;


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean changePasswordOfLoggedInUser(String newPassword) {
		return securityManager.changePasswordOfLoggedInUser(newPassword);
	}


	/**
	 * The password is compared against the stored one of the user named by uuid; the service only
	 * forwards the boolean result.
	 */
	@Override
	@PreAuthorize("checkParam(1, 'accessUserPermissionChecker')")
	public boolean checkValueMatchesCurrentPasswordOfUser(String password, String userUuid) {
		return securityManager.checkValueMatchesCurrentPasswordOfUser(password, userUuid);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isPasswordValid(String password) {
		return securityManager.isPasswordValid(password);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void createAndSendPasswordResetTicket(String userEmail) {
		securityManager.createAndSendPasswordResetTicket(userEmail);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void createAndSendEmailUpdateTicket(UserDTO user, String newEmail) {
		securityManager.createAndSendEmailUpdateTicket(user, newEmail);
	}


	@Override
	@PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
	public void deleteUserGroup(String uuid) {
		securityManager.deleteUserGroup(uuid);
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker')")
	public boolean hasRestrictedAccessOnUserGroups(IUser user) {
		return securityManager.hasRestrictedAccessOnUserGroups(user);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_USER_ADMIN')")
	public IRole findRoleByName(String role) {
		// Returned as a RoleDTO rather than as the entity the manager found.
		IRole e = securityManager.findRoleByName(role);

		// map
		return (IRole) assembler.map(e, RoleDTO.class);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public UserInfoDTO findUserInfoByUuid(String uuid) {
		// The user entity never leaves the service; only its UserInfoDTO mapping is returned.
		IUser user = userManager.findUserByUuid(uuid);
		return (UserInfoDTO) assembler.map(user, UserInfoDTO.class);
	}


	@Override
	@PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
	public List<IUser> findUsersByUserGroupSearchByPattern(IUserGroup userGroup, String search) {
		List<IUser> usersPage = securityManager.findUsersByUserGroupSearchByPattern(userGroup, search);

		// Stays null when the manager returns null, so callers must handle a null list rather than
		// an empty one; a non-null page is mapped element-wise to UserDTO and raw-cast back to a
		// List of IUser.
		List<IUser> resultList = null;

		if (usersPage != null) {
			resultList = (List) assembler.mapCollection(usersPage, UserDTO.class);
		}
		return resultList;
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isEmailAddressAlreadyInUse(String emailAddress) {
		return securityManager.isEmailAddressAlreadyInUse(emailAddress);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isUsernameAlreadyInUse(String username) {
		return securityManager.isUsernameAlreadyInUse(username);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void registerNewUser(IUser user, String password, boolean anonymous) {
		// Rejects anything that is not a UserDTO before mapping, so the assembler receives the DTO
		// type it maps from.
		Assert.isAssignableFrom(user, UserDTO.class);

		User entity = assembler.map(user, User.class);
		securityManager.registerNewUser(entity, password, anonymous);
	}


	@Override
	@PreAuthorize("checkParam('accessUserGroupPermissionChecker') and checkParam(1, 'canRemoveUserFromUserGroupPermissionChecker')")
	public void removeUsersFromUserGroup(IUserGroup userGroup, List<IUser> users) {
		// map
		IUserGroup userGroupEntity = assembler.map(userGroup, UserGroup.class);
		List<IUser> userEntities = (List) assembler.mapCollection(users, User.class);
		securityManager.removeUsersFromUserGroup(userGroupEntity, userEntities);
	}


	/**
	 * All four conditions must hold at once: the secupass group role, the user admin role and two
	 * named checkers; the key pair work itself is done by the manager.
	 */
	@Override
	@PreAuthorize("hasRole('config.group.secupass') and hasRole('ROLE_USER_ADMIN') and checkParam('accessSecuPassResetEnabledChecker') and checkParam('accessUserPermissionChecker')")
	public void resetKeyPairOfUser(String userUuid) {
		securityManager.resetKeyPairOfUser(userUuid);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_SENDER')")
	public void savePhoneForUser(IUser user, String e164phone) {
		User userEntity = assembler.map(user, User.class);
		// The manager is called only when the mapped user's state equals 10; for any other state
		// the method returns without saving and without signalling anything.
		int state = userEntity.getState();

		if (state == 10) {
			securityManager.savePhoneForUser(userEntity, e164phone);
		}
	}


	@Override
	@PreAuthorize("checkParam('accessUserGroupPermissionChecker')")
	public IUserGroup saveUserGroup(IUserGroup userGroup) {
		// Only a UserGroupDTO may be saved; the entity returned by the manager is mapped back to
		// UserGroupDTO.
		Assert.isAssignableFrom(userGroup, UserGroupDTO.class);

		// map
		UserGroup entity = assembler.map(userGroup, UserGroup.class);
		// save
		IUserGroup result = securityManager.saveUserGroup(entity);

		// return
		return assembler.map(result, UserGroupDTO.class);
	}


	@Override
	@PreAuthorize("checkParam(0, 'accessUserGroupPermissionChecker') and checkParam(1, 'allowedToAcessRolesPermissionChecker')")
	public IUserGroup saveUserGroup(IUserGroup userGroup, Set<IRole> roles) {
		// Roles are mapped with the IRole interface as the target type rather than a concrete
		// entity class, and a raw cast turns the mapped collection into a Set.
		Assert.isAssignableFrom(userGroup, UserGroupDTO.class);

		Set<IRole> roleEntities = (Set) assembler.mapCollection(roles, IRole.class);

		// map
		UserGroup userGroupEntity = assembler.map(userGroup, UserGroup.class);
		// save
		IUserGroup result = securityManager.saveUserGroup(userGroupEntity, roleEntities);

		// return
		return assembler.map(result, UserGroupDTO.class);
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker') and hasRole('ROLE_USER_ADMIN')")
	public IUser saveUserInitiatedByAdminWithNewPassword(IUser user, String newPassword) {
		Assert.isAssignableFrom(user, UserDTO.class);

		// map
		User userEntity = assembler.map(user, User.class);
		// save
		IUser resultUserEntity = securityManager.saveUserInitiatedByAdminWithNewPassword(userEntity, newPassword);
		// return
		return assembler.map(resultUserEntity, UserDTO.class);
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker') and hasRole('ROLE_USER_ADMIN')")
	public IUser saveUserInitiatedByAdmin(IUser user) {
		Assert.isAssignableFrom(user, UserDTO.class);

		// map
		User userEntity = assembler.map(user, User.class);
		// save
		IUser resultUserEntity = securityManager.saveUserInitiatedByAdmin(userEntity);
		// return
		return assembler.map(resultUserEntity, UserDTO.class);
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker')")
	public IUser saveUserWithNewPassword(IUser user, String newPassword) {
		// Unlike the two admin save methods, the manager's return value is not used and the input
		// DTO is mapped again, so the result reflects only what the caller sent.
		Assert.isAssignableFrom(user, UserDTO.class);

		// map
		User userEntity = assembler.map(user, User.class);
		// save
		securityManager.saveUserWithNewPassword(userEntity, newPassword);
		// return
		return assembler.map(user, UserDTO.class);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void sendUserCreatedNotificationToLoggedInUser() {
		securityManager.sendUserCreatedNotificationToLoggedInUser();
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker')")
	public void sendUserDataNotification(IUser user) {
		Assert.isAssignableFrom(user, UserDTO.class);

		User userEntity = assembler.map(user, User.class);
		securityManager.sendUserDataNotification(userEntity);
	}


	/**
	 * Replaces the assembler used by every mapping step; denied to callers passing through method
	 * security.
	 */
	@PreAuthorize("denyAll")
	public void setAssembler(DTOAssembler assembler) {
		this.assembler = assembler;
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker')")
	public void setForceNewPasswordDateOnUserAndSave(IUser user, long newDateInMillis) {
		// Only null is rejected here; no DTO type check is made, and the date is passed on in
		// milliseconds.
		Assert.notNull(user, USER_GIVEN);

		// map
		User userEntity = (User) assembler.map(user, User.class);
		securityManager.setForceNewPasswordDateOnUserAndSave(userEntity, newDateInMillis);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public IUser setLanguageOnUser(IUser user, String languageCode) {
		Assert.notNull(user, USER_GIVEN);
		// Both null and empty language codes are rejected before the user is mapped.
		Assert.notNullOrEmpty(languageCode, "Language must be given!");

		// map
		User userEntity = (User) assembler.map(user, User.class);
		// set
		IUser result = securityManager.setLanguageOnUser(userEntity, languageCode);
		// map
		return (UserDTO) assembler.map(result, UserDTO.class);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void setTfaObligationOnUserAndSave(IUser user, boolean tfaObligation) {
		Assert.notNull(user, USER_GIVEN);
		// Unlike the other user setters, the user goes to the manager as received, without being
		// mapped to an entity.
		securityManager.setTfaObligationOnUserAndSave(user, tfaObligation);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void setLanguageOnUserAndSave(String userUuid, String languageCode) {
		// Identifies the user only by uuid, so no mapping is needed; both arguments must be
		// non-empty.
		Assert.notNullOrEmpty(userUuid, "User uuid must be given!");
		Assert.notNullOrEmpty(languageCode, "Language must be given!");

		securityManager.setLanguageOnUserAndSave(userUuid, languageCode);
	}


	@Override
	@PreAuthorize("checkParam('accessUserPermissionChecker')")
	public void setNewPasswordOnForcedUserAndSave(IUser user, String newPassword) {
		Assert.notNull(user, USER_GIVEN);

		// map
		User userEntity = (User) assembler.map(user, User.class);
		securityManager.setNewPasswordOnForcedUserAndSave(userEntity, newPassword);
	}


	@PreAuthorize("denyAll")
	public void setSecurityManager(ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}


	@Override
	@PreAuthorize("checkParam(0, 'accessUserGroupPermissionChecker') and checkParam(1, 'accessUserGroupPermissionChecker')")
	public void updateUserGroupRanks(String previousUserGroupUuid, String movedUserGroupUuid) {
		// Both group uuids must pass the user group access checker; how the ranks shift after the
		// move is left to the manager.
		securityManager.updateUserGroupRanks(previousUserGroupUuid, movedUserGroupUuid);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public void updateUsernameAndPasswordOfLoggedInUser(IUser user, String newPassword) {
		Assert.isAssignableFrom(user, UserDTO.class);

		User userEntity = assembler.map(user, User.class);
		securityManager.updateUsernameAndPasswordOfLoggedInUser(userEntity, newPassword);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean isTfaObligatedUserWithoutPhone(IUser user) {
		// Neither two-factor check validates the user's type or nullness before mapping.
		User userEntity = assembler.map(user, User.class);
		return securityManager.isTfaObligatedUserWithoutPhone(userEntity);
	}


	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public boolean checkTfaObligationForUser(IUser user) {
		User userEntity = assembler.map(user, User.class);
		return securityManager.checkTfaObligationForUser(userEntity);
	}

}
