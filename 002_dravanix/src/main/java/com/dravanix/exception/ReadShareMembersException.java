/*
 * Checked exception offering the four standard Throwable constructors, so it can wrap a cause with
 * or without its own message.
 */
package com.dravanix.exception;

@SuppressWarnings("serial")
public class ReadShareMembersException extends Exception {

	public ReadShareMembersException() {
		super();
	}

	public ReadShareMembersException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ReadShareMembersException(final String message) {
		super(message);
	}

	public ReadShareMembersException(final Throwable cause) {
		super(cause);
	}

}
