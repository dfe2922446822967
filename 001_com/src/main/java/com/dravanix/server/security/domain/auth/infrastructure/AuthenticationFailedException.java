package com.dravanix.server.security.domain.auth.infrastructure;

import lombok.Getter;

import org.springframework.security.core.AuthenticationException;

/**
 * An authentication that failed, optionally with the reason as {@link AuthFailedType}.
 */
@Getter
public class AuthenticationFailedException extends AuthenticationException {

    private static final long serialVersionUID = 4904546426934451736L;

    /** Null when the failure has no specific type. */
    private final AuthFailedType failedType;

    public AuthenticationFailedException(final String message) {
        this(message, (AuthFailedType) null);
    }

    public AuthenticationFailedException(final String message, final AuthFailedType failedType) {
        super(message);
        this.failedType = failedType;
    }

    public AuthenticationFailedException(final String message, final Throwable cause) {
        this(message, cause, null);
    }

    public AuthenticationFailedException(final String message, final Throwable cause, final AuthFailedType failedType) {
        super(message, cause);
        this.failedType = failedType;
    }
}
