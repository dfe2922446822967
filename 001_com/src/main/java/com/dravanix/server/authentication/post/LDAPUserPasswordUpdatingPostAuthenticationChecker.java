/*
 * For users flagged as LDAP users, stores the fixed marker LDAP_USER_NO_PASSWORD_HASH in place of
 * the password hash, sets state 40 and saves the user through IUserManager. If the user cannot be
 * resolved from the authentication, or is not an LDAP user, the checker only logs and returns, so
 * neither case denies the login.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.security.AuthenticationHelper;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

@Component("ldapUserPasswordUpdatingPostAuthenticationChecker")
@Order(7)
@RequiredArgsConstructor
@Log4j2
public class LDAPUserPasswordUpdatingPostAuthenticationChecker implements PostAuthenticationChecker {

	private final IUserManager userManager;

	@Override
	public void checkAuthentication(Authentication authentication) {
		IUser userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
		if (userFromAuthentication == null) {
			log.error("Unable to find user for updating ldap user. This should not be possible");
			return;
		}
		if (!userFromAuthentication.isLdapUser()) {
			log.debug("User '{}' is not a ldap user. Skipping password updating processor.", userFromAuthentication.getEmail());
			return;
		}

		// Writes to the entity reloaded by UUID from the user manager, not to the user object held
		// by the authentication.
		IUser user = userManager.findUserByUuid(userFromAuthentication.getUuid());
		user.setPasswordHash("LDAP_USER_NO_PASSWORD_HASH");
		user.setState(40);
		userManager.saveUser(user);
		log.debug("Setting mock password hash for LDAP user {}", user.getUsername());
	}
}
