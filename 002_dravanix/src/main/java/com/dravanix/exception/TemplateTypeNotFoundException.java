/*
 * Checked exception carrying only a message, with serial warnings suppressed.
 */
package com.dravanix.exception;

@SuppressWarnings("serial")
public class TemplateTypeNotFoundException extends Exception {

	public TemplateTypeNotFoundException(final String message) {
		super(message);
	}
}
