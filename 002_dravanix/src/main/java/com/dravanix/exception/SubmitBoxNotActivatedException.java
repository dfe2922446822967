/*
 * Checked exception whose message appends the identifier in brackets, e.g. "off" and "b7" give
 * "off [b7]".
 */
package com.dravanix.exception;

public class SubmitBoxNotActivatedException extends Exception {

	private static final long serialVersionUID = -2472492099053530644L;

	public SubmitBoxNotActivatedException(final String message, final String identifier) {
		super(message + " [" + identifier + "]");
	}
}
