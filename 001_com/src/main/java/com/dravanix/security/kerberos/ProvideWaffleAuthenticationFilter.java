/*
 * Waffle negotiate filter that refuses guest logins. Instead of setting the security context
 * itself, it stores the Windows authentication as a request attribute for
 * KerberosSsoAuthenticationFilter to read later.
 */
package com.dravanix.security.kerberos;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.core.Authentication;

import waffle.spring.NegotiateSecurityFilter;

@Log4j2
public class ProvideWaffleAuthenticationFilter extends NegotiateSecurityFilter {

    public ProvideWaffleAuthenticationFilter() {
        super.setAllowGuestLogin(false);
    }

    @Override
    protected boolean setAuthentication(final HttpServletRequest request, final HttpServletResponse response, final Authentication authentication) {
        request.setAttribute(KerberosSsoAuthenticationFilter.KERBEROS_SSO_AUTHENTICATION_TOKEN, authentication);
        return true;
    }
}
