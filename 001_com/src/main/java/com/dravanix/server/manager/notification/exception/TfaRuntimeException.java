package com.dravanix.server.manager.notification.exception;

/**
 * Thrown when issue with creating, sending tan to user.
 */
public class TfaRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 558348443708877950L;

    public TfaRuntimeException(final String message, final Exception e) {
        super(message, e);
    }

    /**
     * For failures with no underlying exception to chain as the cause.
     */
    public TfaRuntimeException(final String message) {
        super(message);
    }
}
