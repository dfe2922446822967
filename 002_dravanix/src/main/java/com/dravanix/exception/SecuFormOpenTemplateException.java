/*
 * Checked exception that joins message and identifier into one string, "message [identifier]"; the
 * identifier is not kept separately.
 */
package com.dravanix.exception;

public class SecuFormOpenTemplateException extends Exception {

	private static final long serialVersionUID = 8842314337441868573L;

	public SecuFormOpenTemplateException(final String message, final String identifier) {
		super(message + " [" + identifier + "]");
	}
}
