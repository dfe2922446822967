/*
 * Checked exception with a single message-only constructor and serial warnings suppressed.
 */
package com.dravanix.exception;

@SuppressWarnings("serial")
public class ForceNewPasswordException extends Exception {

	public ForceNewPasswordException(final String message) {
		super(message);
	}
}
