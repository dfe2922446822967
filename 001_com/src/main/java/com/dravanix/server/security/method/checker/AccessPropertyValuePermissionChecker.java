/*
 * Allows access when the argument, verified as a String, is one of the values in
 * ConfigConfiguration.ACCESSIBLE_PROPERTY_VALUES. requireLoggedInUser returns false, and the user
 * is never read.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.spring.ConfigConfiguration;

import org.springframework.stereotype.Component;

/**
 * Check if the property value can be accessed.
 */
@Component("accessPropertyValuePermissionChecker")
public class AccessPropertyValuePermissionChecker extends BasePermissionChecker {


	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		String propertyValue = verifyObject(arg, String.class); // can throw exception

		// An exact membership lookup; any value not in the set denies access.
		return ConfigConfiguration.ACCESSIBLE_PROPERTY_VALUES.contains(propertyValue);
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
