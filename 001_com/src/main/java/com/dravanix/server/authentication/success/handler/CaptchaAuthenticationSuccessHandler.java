/*
 * Reports each successful authentication to the captcha manager, keyed by the authenticated name.
 * CaptchaAuthenticationChecker asks the same manager whether a captcha is required for that name.
 * The handler leaves the response untouched, and the qualifier ties injection to the bean named
 * "captchaManager".
 */
package com.dravanix.server.authentication.success.handler;

import com.dravanix.server.manager.captcha.ICaptchaManager;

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
public class CaptchaAuthenticationSuccessHandler implements AuthenticationSuccessHandler {
    private ICaptchaManager captchaManager;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // The name passed here is the same getName() value the checker passes to
        // isCaptchaRequired, so both sides refer to one user.
        captchaManager.registerSuccessfulAuthentication(authentication.getName());
    }

    @Autowired
    public void setCaptchaManager(@Qualifier("captchaManager") ICaptchaManager captchaManager) {
        this.captchaManager = captchaManager;
    }
}
