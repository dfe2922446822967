/*
 * Checked exception holding only the message given to its single constructor.
 */
package com.dravanix.exception;

public class SubmitTicketAlreadyUsedException extends Exception {


	private static final long serialVersionUID = 1387547286920417913L;

	public SubmitTicketAlreadyUsedException(final String message) {
		super(message);
	}
}
