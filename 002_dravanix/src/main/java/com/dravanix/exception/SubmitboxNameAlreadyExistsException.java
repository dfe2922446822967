/*
 * Checked exception with a single constructor that takes just a message.
 */
package com.dravanix.exception;

public class SubmitboxNameAlreadyExistsException extends Exception {

	public SubmitboxNameAlreadyExistsException(final String msg) {
		super(msg);
	}
}
