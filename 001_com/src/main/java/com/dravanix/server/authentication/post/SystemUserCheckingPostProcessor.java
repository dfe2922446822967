/*
 * When dravanix.allow.system.user.login.only is true, only users who exist and report isSystemUser
 * may log in. The user is looked up by the authentication name. Anyone else gets a
 * LoginAbortingAuthenticationException, including names with no matching user. When the flag is
 * false, no lookup happens.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.model.IUser;
import com.dravanix.server.authentication.exception.aborting.LoginAbortingAuthenticationException;
import com.dravanix.server.manager.user.IUserManager;

import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/** In case that the flag {@code dravanix.allow.system.user.login.only} is set to true
 *  then only system user are allowed to log in.
 */
@Component
@RequiredArgsConstructor
@Order(4)
@Setter
public class SystemUserCheckingPostProcessor implements PostAuthenticationChecker {

	/**
	 * There is no default after a colon, so the placeholder must be resolvable from the
	 * environment. The field initializer is replaced on injection, and the Lombok setter can
	 * change the flag later.
	 */
	@Value("${dravanix.allow.system.user.login.only}")
	private boolean allowSystemUserLoginOnly = false;
	private final IUserManager userManager;

	@Override
	public void checkAuthentication(Authentication authentication) {
		if(!allowSystemUserLoginOnly) {
			return;
		}
		if(!isSystemUser(userManager.findUserByUsername(authentication.getName()))) {
			throw new LoginAbortingAuthenticationException("Only system users are allowed to log in. User ["+authentication.getName()+"] is no system user.");
		}
	}

	private boolean isSystemUser(IUser user) {
		// A null lookup result counts as not a system user.
		return user != null && user.isSystemUser();
	}
}
