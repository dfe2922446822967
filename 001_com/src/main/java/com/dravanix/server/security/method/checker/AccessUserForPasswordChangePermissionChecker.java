/*
 * Narrows the user checker to password-change requests: the target user uuid is unwrapped from the
 * change-password command and handed to the inherited user check.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.model.rest.DRAVANIXChangePassword;
import com.dravanix.model.rest.wrapper.DRAVANIXChangePasswordWrapper;

import org.springframework.stereotype.Component;

@Component("accessUserForPasswordChangePermissionChecker")
public class AccessUserForPasswordChangePermissionChecker extends AccessUserPermissionChecker {

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		// Any argument that is not a DRAVANIXChangePasswordWrapper throws IllegalArgumentException
		// instead of returning false; the wrapped command must also be a DRAVANIXChangePassword or
		// the cast fails.
		if (!DRAVANIXChangePasswordWrapper.class.isAssignableFrom(arg.getClass())) {
			throw new IllegalArgumentException("Permission checker was used on wrong class type. Expected: \""
					+ DRAVANIXChangePasswordWrapper.class.getName() + "\" received: \"" + arg.getClass().getName());
		}
		String argUuid = ((DRAVANIXChangePassword) ((DRAVANIXChangePasswordWrapper) arg).getCommand()).getUserUuid();
		return super.check(loggedInUser, argUuid);
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}

}
