package com.dravanix.exception;

/**
 * Checked exception for a failed authentication of the logged-in user.
 */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = -4096791270601194277L;

    public AuthenticationException(final String message) {
        super(message);
    }
}
