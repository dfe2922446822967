/*
 * Checked exception taking a message and, optionally, a cause to chain.
 */
package com.dravanix.exception;

public class SubmitboxNameNotAllowedException extends Exception {

	public SubmitboxNameNotAllowedException(final String msg) {
		super(msg);
	}

	public SubmitboxNameNotAllowedException(final String msg, final Throwable throwable) {
		super(msg, throwable);
	}
}
