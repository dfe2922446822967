package com.dravanix.server.authentication.exception.aborting;

import java.io.Serial;

/**
 * This exception is thrown when the wizard check is failing. It extends {@link LoginAbortingAuthenticationException},
 * so the login is aborted.
 */
public class WizardAuthenticationException extends LoginAbortingAuthenticationException {
    @Serial private static final long serialVersionUID = -4543757884291431923L;

    /**
     * Like the captcha exception, it has only a message constructor and never carries a cause.
     */
    public WizardAuthenticationException(final String msg) {
        super(msg);
    }
}
