package com.dravanix.exception;

/**
 * Checked exception for a file, recipient or delivery that cannot be registered.
 */
public class RegistrationException extends Exception {

    private static final long serialVersionUID = -3715975224085453399L;

    public RegistrationException(final String message) {
        super(message);
    }

    public RegistrationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
