/*
 * Lets a user admin act on a user group: the argument, a group uuid or IUserGroup, is resolved to
 * a group, which must lie inside the groups the admin's access is restricted to, if any, and must
 * not carry any role the admin may not access. Non-admins and a null argument are denied.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.manager.usergroup.IUserGroupManager;
import com.dravanix.util.SecurityUtil;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Checks if the logged in user is a user admin who may access the userGroup
 * given as parameter. A null parameter is denied.
 * 
 * @param arg
 *            Is a uuid of {@link IUserGroup} OR an {@link IUserGroup} Object
 * 
 */
@Component("accessUserGroupPermissionChecker")
public class AccessUserGroupPermissionChecker extends BasePermissionChecker {

	private ISecurityManager securityManager;
	private IUserGroupManager userGroupManager;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {

		if (!SecurityUtil.isUserInRole(loggedInUser, "ROLE_USER_ADMIN")) {
			return false;
		}

		// A null reaches here only as a collection element, since the base checkPermission throws
		// on a direct null argument.
		if (arg != null) {

			String uuid = extractUuidFromArgument(arg, getArgumentType());
			IUserGroup userGroup = null;
			if (!(uuid == null)) {
				userGroup = userGroupManager.findUserGroupByIdentifier(uuid);
			}

			if (userGroup == null && IUserGroup.class.isAssignableFrom(arg.getClass())) {
				userGroup = (IUserGroup) arg;
			}

			if (userGroup == null) {
				return true;
			}

			Set<IUserGroup> groupsLoggedInUserHasRestrictedAccessOn = securityManager
					.getGroupsLoggedInUserHasRestrictedAccessOn();

			boolean isUserInPermittedGroups = true;

			// An empty or null restriction set means no restriction; e.g. restricted to groups A
			// and B, checking C denies while checking A passes this step.
			if (!CollectionUtils.isEmpty(groupsLoggedInUserHasRestrictedAccessOn)
					&& !groupsLoggedInUserHasRestrictedAccessOn.contains(userGroup)) {
				isUserInPermittedGroups = false;
			}

			// The group is also denied if it is a member of any role name SecurityUtil reports as
			// off-limits for this admin.
			boolean isNotAllowedToAccess = SecurityUtil.calculateRolesUserIsNotAllowedToAccess(loggedInUser).stream()
					.anyMatch(userGroup::isMemberOfRole);

			return isUserInPermittedGroups && !isNotAllowedToAccess;
		} else {
			return false;
		}

	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return IUserGroup.class;
	}

	@Autowired
	public void setSecurityManager(ISecurityManager securityManager) {
		this.securityManager = securityManager;
	}

	@Autowired
	public void setUserGroupManager(IUserGroupManager userGroupManager) {
		this.userGroupManager = userGroupManager;
	}
}
