/*
 * Unchecked exception carrying the message for an invalid recipient e-mail address.
 */
package com.dravanix.server.manager.delivery.exception;

public class EmailValidationException extends IllegalArgumentException {

    public EmailValidationException(final String message) {
        super(message);
    }
}
