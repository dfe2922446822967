/*
 * Gates the setup wizard: access is granted while the management manager reports the wizard
 * unfinished and denied afterwards, needing neither a logged-in user nor an argument.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.management.IManagementManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Grants access only as long as the wizard has not been finished yet.
 */
@Component("accessWizardPermissionChecker")
public class AccessWizardPermissionChecker extends BasePermissionChecker {

	@Autowired
	private IManagementManager managementManager;

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		return !managementManager.isWizardFinished();
	}

	@Override
	protected boolean requireLoggedInUser() {
		return false;
	}

	/**
	 * Returning false lets the base accept a null argument, which check ignores anyway.
	 */
	@Override
	protected boolean requireArgument() {
		return false;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}

}
