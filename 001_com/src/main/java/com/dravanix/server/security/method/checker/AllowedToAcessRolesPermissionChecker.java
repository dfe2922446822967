/*
 * Lets a user admin handle roles: the argument, an IRole, a role uuid or a Set, becomes a set of
 * roles, and access is denied once any role name SecurityUtil marks off-limits for that admin is a
 * member.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IRole;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.persistence.user.IRoleRepository;
import com.dravanix.user.UserHelper;
import com.dravanix.util.SecurityUtil;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("allowedToAcessRolesPermissionChecker")
public class AllowedToAcessRolesPermissionChecker extends BasePermissionChecker {

	private IRoleRepository roleRepository;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		if (!SecurityUtil.isUserInRole(loggedInUser, "ROLE_USER_ADMIN")) {
			return false;
		} else if (arg == null) {
			// Null reaches here only as a collection element, since the base throws on a direct
			// null argument.
			return true;
		}

		@SuppressWarnings("unchecked")
		Set<IRole> rolesToCheck = new HashSet<>();

		if (arg instanceof IRole role) {
			rolesToCheck.add(role);
		} else if (arg instanceof String roleUuid) {
			rolesToCheck.add(roleRepository.findByUuid(roleUuid));
		} else if (arg instanceof Set otherSet) {
			rolesToCheck = otherSet;
		}

		final Set<String> roleNames = SecurityUtil.calculateRolesUserIsNotAllowedToAccess(loggedInUser);
		for (final String roleName : roleNames) {
			if (UserHelper.isMemberOfRole(roleName, rolesToCheck)) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}

	@Autowired
	public void setRoleRepository(IRoleRepository roleRepository) {
		this.roleRepository = roleRepository;
	}

}
