/*
 * Requires acceptance of the login disclaimer before login completes, when the flag
 * dravanix.disclaimer.login.enabled is on. Two cases pass straight through: Outlook add-in
 * requests, and users already recorded as accepting the current disclaimer hash in their language.
 * Otherwise the acceptance flag sent with the login, read from CustomWebAuthenticationDetails,
 * decides. Unless it parses as true, a LoginDisclaimerAuthenticationException naming the language
 * is thrown. If it is true, the acceptance is recorded through the license manager together with
 * the client address.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.server.authentication.details.CustomWebAuthenticationDetails;
import com.dravanix.server.authentication.exception.post.LoginDisclaimerAuthenticationException;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.disclaimer.IDisclaimerManager;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.server.model.User;
import com.dravanix.webui.util.WebuiTools;

import jakarta.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component("loginDisclaimerAuthChecker")
@Order(9)
@RequiredArgsConstructor
@Log4j2
public class LoginDisclaimerAuthenticationChecker implements PostAuthenticationChecker {

	private final IDisclaimerManager disclaimerManager;
	private final IUserManager userManager;
	private final IConfigManager configManager;
	private final HttpServletRequest request;
	private final ILicenseManager licenseManager;


	@Override
	public void checkAuthentication(Authentication authentication) throws AuthenticationException {
		// The config flag is evaluated first, so the User-Agent header is read only when
		// disclaimers are enabled.
		if (!isLoginDisclaimerEnabled() || isOutlookRequest()) {
			return;
		}
		String name = authentication.getName();
		// The name is passed as both email and username, so either form of login name finds the
		// user.
		User user = userManager.findDravanixUserInDatabaseByEmailOrUsername(name, name);
		if (user == null) {
			log.error("Unable to find user for login disclaimer. This should not be possible");
			return;
		}

		String language = user.getLanguage();
		// A blank or null user language falls back to the manager's default. The chosen language
		// is then used for the acceptance check, the exception and the stored acceptance alike.
		String disclaimerLanguage = StringUtils.isBlank(language) ? disclaimerManager.getDefaultDisclaimerLanguage() : language;

		String loginDisclaimerHash = disclaimerManager.findLoginDisclaimerHashForUser(user);

		if (disclaimerManager.hasUserAcceptedDisclaimer(user, loginDisclaimerHash, IDisclaimerAcceptedDescriptor.DisclaimerType.LOGIN_DISCLAIMER, disclaimerLanguage)) {
			return;
		}

		Object details = authentication.getDetails();
		// Defaults to "false", so details of any other type count as not accepted.
		String userGivenLoginDisclaimerAccepted = "false";
		if (details instanceof CustomWebAuthenticationDetails) {
			userGivenLoginDisclaimerAccepted = ((CustomWebAuthenticationDetails) details).getUserGivenLoginDisclaimerAccepted();
		}

		// Boolean.parseBoolean is true only for "true", ignoring case. Null, "yes" or "1" all lead
		// to the exception.
		if (!Boolean.parseBoolean(userGivenLoginDisclaimerAccepted)) {
			throw new LoginDisclaimerAuthenticationException(disclaimerLanguage);
		}

		// The acceptance is stored with the same hash, disclaimer type and language used in the
		// check above. The address comes from the injected request.
		licenseManager.acceptDisclaimer(loginDisclaimerHash, user, IDisclaimerAcceptedDescriptor.DisclaimerType.LOGIN_DISCLAIMER.getValue(), disclaimerLanguage, request.getRemoteAddr());
	}

	private boolean isLoginDisclaimerEnabled() {
		return configManager.findValueBoolean("dravanix.disclaimer.login.enabled");
	}

	private boolean isOutlookRequest() {
		// RequestContextHolder.currentRequestAttributes throws IllegalStateException when no
		// request is bound to the current thread.
		return WebuiTools.isOutlookAddIn(((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getHeader("User-Agent"));
	}
}
