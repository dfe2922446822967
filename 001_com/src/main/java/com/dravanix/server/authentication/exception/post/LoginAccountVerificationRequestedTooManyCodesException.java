package com.dravanix.server.authentication.exception.post;

import org.springframework.security.core.AuthenticationException;

/**
 * This exception signals that too many login account verification codes were requested.
 */
public class LoginAccountVerificationRequestedTooManyCodesException extends AuthenticationException {

    /**
     * A plain AuthenticationException with no errors entry conversion, unlike the post-check
     * exceptions.
     */
    public LoginAccountVerificationRequestedTooManyCodesException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public LoginAccountVerificationRequestedTooManyCodesException(String msg) {
        super(msg);
    }

}
