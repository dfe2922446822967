/*
 * Unchecked exception carrying only a message, needing no throws declaration.
 */
package com.dravanix.exception;

public class UserNotFoundRuntimeException extends RuntimeException {

	public UserNotFoundRuntimeException(final String message) {
		super(message);
	}

}
