/*
 * Grants access when the argument is a string equal to the customer id of the license held by the
 * license manager. An argument of any other type denies access.
 */
package com.dravanix.server.security.method.checker;

import com.dravanix.model.IUUIDAware;
import com.dravanix.model.IUser;
import com.dravanix.server.license.ILicenseManager;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This permission checker checks, if our license is valid.
 * Currently, the only thing being checked is the customer id.
 */
@Component(value = "accessLicensePermissionChecker")
public class AccessLicensePermissionChecker extends BasePermissionChecker {

	private ILicenseManager licenseManager;

	@Autowired
	public void setLicenseManager(ILicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	@Override
	protected boolean check(IUser loggedInUser, Object arg) {
		if (arg instanceof String customerId) {
			// The comparison is case-sensitive. The pattern binding guarantees a non-null
			// customerId, so a null customer id on the license never matches.
			return StringUtils.equals(licenseManager.getLicense().getCustomerId(), customerId);
		}

		return false;
	}

	@Override
	protected Class<? extends IUUIDAware> getArgumentType() {
		return null;
	}
}
