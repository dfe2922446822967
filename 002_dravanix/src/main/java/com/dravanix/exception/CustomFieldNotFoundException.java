/*
 * Checked exception whose message appends the identifier in brackets, e.g. "Not found" and "x1"
 * give "Not found [x1]".
 */
package com.dravanix.exception;

public class CustomFieldNotFoundException extends Exception {

	private static final long serialVersionUID = 5509310808992656817L;

	public CustomFieldNotFoundException(final String message, final String identifier) {
		super(message + " [" + identifier + "]");
	}
}
