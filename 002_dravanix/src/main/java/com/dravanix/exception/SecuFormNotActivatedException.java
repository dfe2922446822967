/*
 * Checked exception whose message is the given text followed by the identifier in brackets.
 */
package com.dravanix.exception;

public class SecuFormNotActivatedException extends Exception {

	private static final long serialVersionUID = 234329092278878240L;

	public SecuFormNotActivatedException(final String message, final String identifier) {
		super(message + " [" + identifier + "]");
	}
}
