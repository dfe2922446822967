package com.dravanix.server.authentication.exception.post;

import org.springframework.security.core.AuthenticationException;

/**
 * This exception serves as one single exception for wrong login account verification codes (e.g. wrong, obsolete, ...).
 */
public class LoginAccountVerificationCodeErrorException extends AuthenticationException {

    /**
     * Extends AuthenticationException directly, not PostAuthenticationCheckException, so there is
     * no convertToErrorsEntry.
     */
    public LoginAccountVerificationCodeErrorException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public LoginAccountVerificationCodeErrorException(String msg) {
        super(msg);
    }

}
