/*
 * Decides access solely from the injected dravanix.secupass.admin.reset.enabled flag, ignoring
 * user and argument; requireLoggedInUser returning false lets the base checkPermission accept a
 * null user, though a null argument is still rejected there.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;

import lombok.AccessLevel;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("accessSecuPassResetEnabledChecker")
@Setter(AccessLevel.PUBLIC)
public class AccessSecuPassResetEnabledChecker extends BasePermissionChecker {

	@Value("${dravanix.secupass.admin.reset.enabled}")
	private boolean adminResetEnabled;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		return adminResetEnabled;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}

	@Override
	protected boolean requireLoggedInUser() {
		return false;
	}
}
