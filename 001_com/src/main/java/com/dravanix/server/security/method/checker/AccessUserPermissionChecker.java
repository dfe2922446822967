package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.util.SecurityUtil;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks if the logged in user must be Admin role because he wants to access
 * user which is not him
 * 
 * @param arg
 *            Field must be a uuid String, username String or {@link IUser}
 *            object
 * 
 */
@Component("accessUserPermissionChecker")
public class AccessUserPermissionChecker extends BasePermissionChecker {

	private IUserRepository userRepository;
	private ISecurityManager securityManager;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {

		String identifier = extractUuidFromArgument(arg, getArgumentType());

		if (loggedInUser.getUuid().equals(identifier)) {
			return true;
		}

		if (SecurityUtil.isUserAdmin(loggedInUser)) {
			// no identifier given
			if (StringUtils.isEmpty(identifier)) {
				return true;
			} else {
				// get user by uuid, username or address
				IUser userToSave = getUserByIdentifier(identifier);

				if (userToSave == null) {
					return true;
				} else {
					boolean isInAccessableGroup = checkInAccessibleGroups(userToSave);
					boolean hasForbiddenRoles = checkForbiddenRoles(userToSave, loggedInUser);

					return isInAccessableGroup && !hasForbiddenRoles;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks if the specified user has any role the logged in user is not allowed
	 * to access
	 */
	private boolean checkForbiddenRoles(IUser userToSave, IUser loggedInUser) {
		return SecurityUtil.calculateRolesUserIsNotAllowedToAccess(loggedInUser).stream()
				.anyMatch(roleName -> SecurityUtil.isUserInRole(userToSave, roleName));
	}

	private boolean checkInAccessibleGroups(IUser userToAccess) {
		Set<IUserGroup> groupsLoggedInUserHasRestrictedAccessOn = securityManager
				.getGroupsLoggedInUserHasRestrictedAccessOn();

		if (CollectionUtils.isNotEmpty(groupsLoggedInUserHasRestrictedAccessOn)) {
			return groupsLoggedInUserHasRestrictedAccessOn.stream().anyMatch(
					grp -> SecurityUtil.isUserInGroup(userToAccess, grp.getName()));
		}

		return true;
	}

	private IUser getUserByIdentifier(String identifier) {

		IUser user = userRepository.findByUuid(identifier);

		if (user != null) {
			return user;
		} else {
			IUser userToSave = userRepository.findByUsername(identifier);
			if (userToSave != null) {
				return userToSave;
			} else {
				return userRepository.findByAddress(identifier);
			}
		}

	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IUser.class;
	}

	@Autowired
	public void setSecurityManager(ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setUserRepository(IUserRepository userRepository) {
		this.userRepository = userRepository;
	}
}
