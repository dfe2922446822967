/*
 * Rejects REST logins from the process client or the Outlook add-in when two-factor login is
 * obligatory for the user. Non-REST requests, and REST requests from other user agents, return at
 * once. Otherwise dravanix.obligation.tfa.login is read for the user. If it is Boolean.TRUE, an
 * AuthenticationFailedException of type TFA_LOGIN_ACTIVE is thrown.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.server.rest.RestUtil;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.security.domain.auth.infrastructure.AuthFailedType;
import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component("restTfaLoginAuthenticationChecker")
@Order(8)
@RequiredArgsConstructor
public class RestTfaLoginAuthenticationChecker implements PostAuthenticationChecker {

	private final IConfigManager configManager;

	@Override
	public void checkAuthentication(Authentication authentication) {
		// Needs a request bound to the current thread, or currentRequestAttributes throws
		// IllegalStateException.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		if (!RestUtil.isRestCall(request)) {
			return;
		}

		String userAgent = request.getHeader("User-Agent");
		boolean isProcessClient = WebuiTools.isProcessClient(userAgent);
		boolean isOutlookAddin = WebuiTools.isOutlookAddIn(userAgent);
		if (!isProcessClient && !isOutlookAddin) {
			return;
		}

		IUser userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
		// The user may be null here and is still passed as the property holder. The cast fails if
		// the setting holds a value that is not a Boolean.
		Boolean tfaLoginObligation = (Boolean) configManager.findValueOnPropertyHolder("dravanix.obligation.tfa.login", userFromAuthentication);
		// Boolean.TRUE.equals treats null like false, so an unset obligation lets the login
		// through. A null user is also let through.
		if(userFromAuthentication != null && Boolean.TRUE.equals(tfaLoginObligation)) {
			throw new AuthenticationFailedException("Login for user: " + userFromAuthentication.getName() + " denied since two factor authentication is activated and token must be provided.", AuthFailedType.TFA_LOGIN_ACTIVE);
		}

	}
}
