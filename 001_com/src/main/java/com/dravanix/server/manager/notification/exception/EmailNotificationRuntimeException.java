/*
 * Unchecked exception for a failure to send an email, keeping the original exception as its cause.
 */
package com.dravanix.server.manager.notification.exception;

/**
 * Thrown when issue with sending email
 */
public class EmailNotificationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 8844068998965128987L;

    public EmailNotificationRuntimeException(final String message, final Exception e) {
        super(message, e);
    }
}
