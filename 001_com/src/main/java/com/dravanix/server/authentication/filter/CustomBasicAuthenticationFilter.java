package com.dravanix.server.authentication.filter;

import com.dravanix.server.authentication.details.CustomWebAuthenticationDetailsSource;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.log4j.Log4j2;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.authentication.www.BasicAuthenticationFilter;

/**
 * Basic authentication filter which delegates the handling of successful and unsuccessful
 * authentication to the given success and failure handlers.
 */
@Log4j2
public class CustomBasicAuthenticationFilter extends BasicAuthenticationFilter {

    private final AuthenticationSuccessHandler authenticationSuccessHandler;
    private final AuthenticationFailureHandler authenticationFailureHandler;

    /**
     * Creates an instance which will authenticate against the supplied {@code AuthenticationManager}.
     * <p>
     *
     * @param authenticationManager the bean to submit authentication requests to
     * @param authenticationEntryPoint will be invoked when authentication fails
     * @param authenticationSuccessHandler will be invoked when authentication succeeds
     * @param authenticationFailureHandler will be invoked when authentication fails
     * @param customWebAuthenticationDetailsSource will be used for authentication details retrieval
     */
    public CustomBasicAuthenticationFilter(AuthenticationManager authenticationManager, BasicAuthenticationEntryPoint authenticationEntryPoint,
                                           AuthenticationSuccessHandler authenticationSuccessHandler,
                                           AuthenticationFailureHandler authenticationFailureHandler,
                                           CustomWebAuthenticationDetailsSource customWebAuthenticationDetailsSource) {
        // The base class still invokes this entry point after onUnsuccessfulAuthentication
        // returns, so the failure handler runs first and the entry point then completes the
        // response.
        super(authenticationManager, authenticationEntryPoint);

        // Tokens built from the Basic header get their details from this source instead of the
        // default one.
        this.setAuthenticationDetailsSource(customWebAuthenticationDetailsSource);
        this.authenticationSuccessHandler = authenticationSuccessHandler;
        this.authenticationFailureHandler = authenticationFailureHandler;
    }

    /**
     * Delegates to the configured success handler; errors raised by it are logged.
     *
     * @param request
     *            the request
     * @param response
     *            the response
     * @param authResult
     *            the <tt>Authentication</tt> object which was created during
     *            the authentication process.
     */
    protected void onSuccessfulAuthentication(
            HttpServletRequest request, HttpServletResponse response,
            Authentication authResult) {

        // A failing success handler is only logged; the base class still continues the filter
        // chain, so the request goes on authenticated.
        try {
            log.debug("Successful authentication.");

            this.authenticationSuccessHandler.onAuthenticationSuccess(request, response, authResult);
        } catch (IOException | ServletException  e) {
            log.error("Error during finishing successful authentication for {}", authResult.getPrincipal(), e);
        }
    }

    /**
     * Hands Basic authentication failures to the configured failure handler. Its I/O and servlet
     * errors are logged and not rethrown, so the base class still reaches the entry point.
     */
    protected void onUnsuccessfulAuthentication(
            HttpServletRequest request, HttpServletResponse response,
            AuthenticationException failed){

        try {
            this.authenticationFailureHandler.onAuthenticationFailure(request, response, failed);
        } catch (IOException | ServletException  e) {
            log.error("Error during finishing an unsuccessful authentication", e);
        }
    }
}
