/*
 * Records every successful login with the login account verification manager, keyed by the
 * authenticated name. The handler writes nothing to the response, so any redirect or page must
 * come from other success handlers. The manager arrives through setter injection and must be set
 * before the first login is handled.
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.manager.verification.ILoginAccountVerificationManager;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class AccountVerificationSuccessHandler implements AuthenticationSuccessHandler {
    private ILoginAccountVerificationManager loginAccountVerificationManager;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // getName is the principal name as Spring Security reports it, the same key the captcha
        // and brute force handlers pass on.
        loginAccountVerificationManager.registerSuccessfulLogin(authentication.getName());
    }

    @Autowired
    public void setLoginAccountVerificationManager(ILoginAccountVerificationManager loginAccountVerificationManager) {
        this.loginAccountVerificationManager = loginAccountVerificationManager;
    }
}
