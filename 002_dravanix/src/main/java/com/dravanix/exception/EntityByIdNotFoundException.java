/*
 * Checked exception that carries only the message given by the caller.
 */
package com.dravanix.exception;

public class EntityByIdNotFoundException extends Exception {

	private static final long serialVersionUID = 6069216933699728777L;


	public EntityByIdNotFoundException(final String message) {
		super(message);
	}
}
