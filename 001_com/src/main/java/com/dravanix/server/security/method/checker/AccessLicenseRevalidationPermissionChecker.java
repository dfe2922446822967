package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.management.IManagementManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This permission checker grants access only while the license is not compatible,
 * i.e. while a revalidation of the license is required.
 * Neither an argument nor a logged in user is required.
 */
@Component(value = "accessLicenseRevalidationPermissionChecker")
public class AccessLicenseRevalidationPermissionChecker extends BasePermissionChecker {

	@Autowired
	private IManagementManager managementManager;

	/**
	 * Inverted result: true exactly while the license is incompatible, so guarded calls are open
	 * only during revalidation.
	 */
	@Override
    protected boolean check(IUser loggedInUser, Object arg) {
        return !managementManager.isLicenseCompatible();
    }

    @Override
    protected Class<? extends IUUIDAware> getArgumentType() {
        return null;
    }

    /**
     * Together with requireLoggedInUser, this lets the check run with no argument and no
     * authenticated user.
     */
    @Override
    protected boolean requireArgument() {
        return false;
    }

    @Override
    protected boolean requireLoggedInUser() {
        return false;
    }
}
