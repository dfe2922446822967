package com.dravanix.server.authentication.exception.aborting;

import java.io.Serial;

/**
 * This exception is thrown when the captcha check is failing. It extends {@link LoginAbortingAuthenticationException},
 * so the login is aborted.
 */
public class CaptchaAuthenticationException extends LoginAbortingAuthenticationException {
    @Serial private static final long serialVersionUID = 292459861075296906L;

    /**
     * Only a message constructor exists, so a captcha failure never carries a cause.
     */
    public CaptchaAuthenticationException(String msg) {
        super(msg);
    }
}
