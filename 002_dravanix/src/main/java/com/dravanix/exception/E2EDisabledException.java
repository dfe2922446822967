/*
 * Checked exception whose message ends with the identifier in square brackets, as "message
 * [identifier]".
 */
package com.dravanix.exception;

public class E2EDisabledException extends Exception {

	private static final long serialVersionUID = 8892263003077507106L;

	public E2EDisabledException(final String message, final String identifier) {
		super(message + " [" + identifier + "]");
	}
}
