package com.dravanix.server.authentication.exception.aborting;

import java.io.Serial;

import org.springframework.security.core.AuthenticationException;

/**
 * This class is the base class of all exception which are thrown when the login should be aborted.
 *
 * @see WizardAuthenticationException
 * @see CaptchaAuthenticationException
 * @see LicenseAuthenticationException
 */
public class LoginAbortingAuthenticationException extends AuthenticationException {
    @Serial private static final long serialVersionUID = 4792359399027913715L;

    /**
     * Catching this type covers captcha, license and wizard failures alike, since all three extend
     * it.
     */
    public LoginAbortingAuthenticationException(final String msg, final Throwable t) {
        super(msg, t);
    }

    public LoginAbortingAuthenticationException(final String msg) {
        super(msg);
    }
}
