/*
 * Rejects a login attempt when the captcha manager requires a captcha for the named user and the
 * request details lack a matching captcha. Its order 2 places it after the order-1 wizard checker,
 * following the ordering rule on PreAuthenticationChecker. Every failure throws
 * CaptchaAuthenticationException, which stops the attempt before the credentials are tried.
 */
package com.dravanix.server.authentication.pre;

import com.dravanix.server.authentication.details.CustomWebAuthenticationDetails;
import com.dravanix.server.authentication.exception.aborting.CaptchaAuthenticationException;
import com.dravanix.server.manager.captcha.ICaptchaManager;

import lombok.AllArgsConstructor;

import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.stereotype.Component;

/** Checks the captcha if the captcha manager requires one for the user. */
@Component("captchaAuthChecker")
@Order(2)
@AllArgsConstructor
public class CaptchaAuthenticationChecker implements PreAuthenticationChecker {
    private final ICaptchaManager captchaManager;

    @Override
    public void checkAuthentication(Authentication authentication)
            throws AuthenticationException {
        String username = authentication.getName();
        // When no captcha is required, the method returns without inspecting the authentication
        // details.
        if (captchaManager.isCaptchaRequired(username)) {
            Object authenticationDetails = authentication.getDetails();
            // instanceof is false for null, so missing details also end up here, and the message
            // then reports the type as 'null'.
            if (! (authenticationDetails instanceof CustomWebAuthenticationDetails)) {
                throw new CaptchaAuthenticationException(
                        "Authentication details of type '"
                                + (authenticationDetails == null ? null : authenticationDetails.getClass()) + "'"
                                + " does not contain captcha details!");
            }
            CustomWebAuthenticationDetails authenticationDetails2
                    = (CustomWebAuthenticationDetails) authenticationDetails;
            String generatedCaptcha = authenticationDetails2.getGeneratedCaptcha();
            // A null generated captcha is rejected on its own, because the equals call below would
            // otherwise throw NullPointerException.
            if (generatedCaptcha == null) {
                throw new CaptchaAuthenticationException(
                        "Generated captcha could not be retrieved!");
            }
            // Calling equals on the generated value makes a null user-given captcha a plain
            // mismatch. The match is exact and case-sensitive: a generated "Ab3" and a given "ab3"
            // are rejected.
            if (! generatedCaptcha.equals(authenticationDetails2.getUserGivenCaptcha())) {
                throw new CaptchaAuthenticationException(
                        "User given captcha does not equal the generated captcha!");
            }
        }
    }
}
