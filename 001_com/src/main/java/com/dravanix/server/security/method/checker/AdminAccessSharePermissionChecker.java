package com.dravanix.server.security.method.checker;

import com.dravanix.model.IShare;
import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import org.springframework.stereotype.Component;

/**
 * Checks if the logged in user is Admin.
 * 
 * @param arg
 *            Field must be a share uuid String or {@link IShare} object
 * 
 */
@Component("adminAccessSharePermissionChecker")
public class AdminAccessSharePermissionChecker extends BasePermissionChecker{

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {

		String uuid = null;
		if (arg instanceof String stringArg) {
			uuid = verifyObject(stringArg, String.class);
		} else if (arg instanceof IShare share) {
			uuid = share.getUuid();
		}

		if (uuid != null) {
			return loggedInUser.getRoles().stream().anyMatch(r -> "ROLE_USER_ADMIN".equals(r.getName()));
		} else {
			return false;
		}

	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}

}
