/*
 * Stops login for everyone except root users once the license has expired. For non-root users
 * licenseManager.checkExpired is called, and a LicenseException from it is rethrown as a
 * LoginAbortingAuthenticationException that keeps the cause. Root users skip the license check.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.license.LicenseException;
import com.dravanix.model.IUser;
import com.dravanix.server.authentication.exception.aborting.LoginAbortingAuthenticationException;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.SecurityUtil;

import lombok.RequiredArgsConstructor;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Order(2)
public class LicenseExpiredPostAuthenticationChecker implements PostAuthenticationChecker {

	private final ILicenseManager licenseManager;

	@Override
	public void checkAuthentication(Authentication authentication) {
		IUser userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
		// The user from the authentication may be null. It is passed on as is, so
		// SecurityUtil.isRootUser decides whether a null user is license-checked.
		if (!SecurityUtil.isRootUser(userFromAuthentication)) {
			try {
				licenseManager.checkExpired();
			} catch (LicenseException e) {
				throw new LoginAbortingAuthenticationException("Evaluation license expired. Only root admins are allowed to log in.", e);
			}
		}
	}
}
