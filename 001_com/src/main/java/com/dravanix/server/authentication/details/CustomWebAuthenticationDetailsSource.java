package com.dravanix.server.authentication.details;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.stereotype.Component;

/**
 * Builds CustomWebAuthenticationDetails, which hold the given and the generated captcha values among other
 * login parameters.
 */
@Component("customWebAuthenticationDetailsSource")
public class CustomWebAuthenticationDetailsSource extends WebAuthenticationDetailsSource {
	/**
	 * Called for each login request, so every authentication gets details read fresh from that
	 * request's session and parameters.
	 */
	@Override
	public WebAuthenticationDetails buildDetails(final HttpServletRequest context) {
		return new CustomWebAuthenticationDetails(context);
	}
}
