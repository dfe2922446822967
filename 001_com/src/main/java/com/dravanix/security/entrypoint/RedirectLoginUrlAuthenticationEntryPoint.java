package com.dravanix.security.entrypoint;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;

/**
 * Sends unauthenticated requests to the login page by redirect, never with a 401. The login URL
 * is absolute (base URL plus login path), so the redirect also works behind a reverse proxy.
 */
@Log4j2
public class RedirectLoginUrlAuthenticationEntryPoint implements AuthenticationEntryPoint {

    private final String loginUrl;

    private final RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

    public RedirectLoginUrlAuthenticationEntryPoint(final String loginUrl) {
        this.loginUrl = loginUrl;
    }

    @Override
    public void commence(final HttpServletRequest request, final HttpServletResponse response,
                         final AuthenticationException authException) throws IOException {
        log.debug("Redirecting unauthenticated request '{}' to the login page: {}", request.getRequestURI(), authException.getMessage());
        redirectStrategy.sendRedirect(request, response, loginUrl);
    }
}
