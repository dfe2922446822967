/*
 * Limits login to client addresses inside the IP ranges configured for the user.
 * checkAuthentication takes the remote address from the WebAuthenticationDetails and resolves the
 * user. It then reads dravanix.allow.access.from.ip.range for that user, and only a non-empty
 * value goes to checkIPRange. checkIPRange splits the comma-separated definition and accepts as
 * soon as one entry matches. Otherwise, or when the validator throws, it fails with
 * AuthFailedType.IP_BLOCKED.
 */
package com.dravanix.server.authentication.post;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IPropertyHolder;
import com.dravanix.model.IUser;
import com.dravanix.server.authentication.exception.aborting.LoginAbortingAuthenticationException;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.server.security.domain.auth.infrastructure.AuthFailedType;
import com.dravanix.server.security.domain.auth.infrastructure.AuthenticationFailedException;
import com.dravanix.server.util.IpAddressValidator;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.stereotype.Component;

@Component("ipRangePostAuthChecker")
@Order(1)
@RequiredArgsConstructor
@Log4j2
public class IPRangePostAuthenticationChecker implements PostAuthenticationChecker {

    private static final String AUTHENTICATION_OF_LOG = "Authentication of [";

	private final IConfigManager configManager;
	private final IpAddressValidator ipAddressValidator;

	protected void checkIPRange(String username, String ipRangeDefinition, String ipAddress) {
		String[] split = ipRangeDefinition.split(",");
		boolean isIpInRange = false;


		for(String string : split) {
			if(StringUtils.isNotEmpty(string)) {
				try {
					if(ipAddressValidator.isIpInRange(ipAddress, string)){
						isIpInRange = true;
						break;
					}
				} catch(Exception e) {
					// Any exception from the validator becomes an IP_BLOCKED failure at once. A
					// malformed entry therefore denies login instead of being skipped, and the
					// entries after it are not tried.
					throw new AuthenticationFailedException("Authentication of [" + username + "] failed because of a failure while checking if ip " + ipAddress + " is in range " + ipRangeDefinition, e, AuthFailedType.IP_BLOCKED);
				}
			}
		}
		// Also reached when every entry was empty. For example, "," splits into an empty array, so
		// that definition blocks every address.
		if(!isIpInRange){
			throw new AuthenticationFailedException("Authentication of [" + username + "] failed because user ip [" + ipAddress + "] is not allowed in the defined ip ranges [" + ipRangeDefinition + "] of the groups the user belongs to.", AuthFailedType.IP_BLOCKED);
		}
	}

	protected String getIPRangeDefinition(IPropertyHolder propertyHolder) {
		// The user is the property holder, so the value can differ per user. The result is cast to
		// String, and a value of another type fails the cast.
		return (String) configManager.findValueOnPropertyHolder("dravanix.allow.access.from.ip.range", propertyHolder);
	}

	@Override
	public void checkAuthentication(Authentication authentication) {
		// The details must be a WebAuthenticationDetails, or the cast throws ClassCastException
		// before the user lookup.
		String remoteAddress = ((WebAuthenticationDetails) authentication.getDetails()).getRemoteAddress();

		IUser userFromAuthentication = AuthenticationHelper.getUserFromAuthentication(authentication);
		if (userFromAuthentication == null) {
			throw new LoginAbortingAuthenticationException("Could not find user [" + authentication.getName() + "] to check ip range. Aborting login");
		}

		// check allowed ranges for user
		String ipRangeDefinition = getIPRangeDefinition(userFromAuthentication);
		// A null or empty definition means this user has no IP restriction.
		if (StringUtils.isNotEmpty(ipRangeDefinition)) {
			checkIPRange(userFromAuthentication.getUsername(), ipRangeDefinition, remoteAddress);
		}
	}
}
