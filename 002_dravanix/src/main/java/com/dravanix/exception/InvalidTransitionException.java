/*
 * Unchecked exception carrying a message, so callers need not declare it.
 */
package com.dravanix.exception;

public class InvalidTransitionException extends RuntimeException {

	public InvalidTransitionException(final String msg) {
		super(msg);
	}
}
