package com.dravanix.server.authentication.exception.post;

import org.springframework.security.core.AuthenticationException;

/**
 * This exception signals that the user to be verified is disabled.
 */
public class LoginAccountVerificationUserDisabledException extends AuthenticationException {

    /**
     * Extends AuthenticationException directly, so it offers no convertToErrorsEntry.
     */
    public LoginAccountVerificationUserDisabledException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public LoginAccountVerificationUserDisabledException(String msg) {
        super(msg);
    }

}
