/*
 * Checked exception carrying a message and optionally a cause, so an underlying failure can be
 * chained rather than lost.
 */
package com.dravanix.exception;

public class CannotChangeKeyPairException extends Exception {

	private static final long serialVersionUID = -5744790700136046534L;

	public CannotChangeKeyPairException(String message, Throwable cause) {
		super(message, cause);
	}

	public CannotChangeKeyPairException(String message) {
		super(message);
	}

}
