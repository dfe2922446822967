/*
 * Checked exception built from a message, optionally chaining a cause so the original failure is
 * kept.
 */
package com.dravanix.exception;

public class ShareNameIsReservedException extends Exception {

	private static final long serialVersionUID = 6870498569802582067L;

	public ShareNameIsReservedException(final String msg) {
		super(msg);
	}

	public ShareNameIsReservedException(final String msg, final Throwable throwable) {
		super(msg, throwable);
	}
}
