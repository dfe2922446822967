/*
 * Checked exception built from a message, optionally with a cause so the underlying failure stays
 * in the stack trace.
 */
package com.dravanix.exception;

public class ShareNameAlreadyExistsException extends Exception {

	private static final long serialVersionUID = -3619710525695821394L;

	public ShareNameAlreadyExistsException(final String msg) {
		super(msg);
	}

	public ShareNameAlreadyExistsException(final String msg, final Throwable throwable) {
		super(msg, throwable);
	}
}
