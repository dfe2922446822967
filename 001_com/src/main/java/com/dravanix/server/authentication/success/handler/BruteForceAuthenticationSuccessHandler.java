/*
 * Tells the brute force manager that a login for the authenticated name has succeeded, so the
 * manager can act on what it holds for that name. The qualifier ties the setter to the bean named
 * "bruteForceManager". The response is left untouched, and the manager must be injected before the
 * first login arrives, or the call fails with NullPointerException.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.manager.bruteforce.IBruteForceManager;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class BruteForceAuthenticationSuccessHandler implements AuthenticationSuccessHandler {
    private IBruteForceManager bruteForceManager;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // The key is authentication.getName(), the same value the other success handlers use for
        // their managers.
        bruteForceManager.registerAuthenticationSuccess(authentication.getName());
    }

    @Autowired
    public void setBruteForceManager(@Qualifier("bruteForceManager") IBruteForceManager bruteForceManager) {
        this.bruteForceManager = bruteForceManager;
    }
}
