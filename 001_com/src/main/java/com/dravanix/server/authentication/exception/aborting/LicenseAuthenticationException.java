package com.dravanix.server.authentication.exception.aborting;

import java.io.Serial;

/**
 * This exception is thrown when the license check is failing. It extends {@link LoginAbortingAuthenticationException},
 * so the login is aborted.
 */
public class LicenseAuthenticationException extends LoginAbortingAuthenticationException {
    @Serial private static final long serialVersionUID = 7667951329632973859L;

    /**
     * Use this form when the license failure stems from another exception, so that exception stays
     * attached as the cause.
     */
    public LicenseAuthenticationException(final String msg, final Throwable t) {
        super(msg, t);
    }

    public LicenseAuthenticationException(final String msg) {
        super(msg);
    }
}
