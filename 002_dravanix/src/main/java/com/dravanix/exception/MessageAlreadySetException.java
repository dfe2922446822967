/*
 * Checked exception carrying only the message passed to its constructor.
 */
package com.dravanix.exception;

public class MessageAlreadySetException extends Exception {

	public MessageAlreadySetException(final String msg) {
		super(msg);
	}
}
