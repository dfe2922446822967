/*
 * Checked exception carrying only a caller-supplied message, with serial warnings suppressed.
 */
package com.dravanix.exception;

@SuppressWarnings("serial")
public class AccessDescriptorNotFoundException extends Exception {
	public AccessDescriptorNotFoundException(final String message) {
		super(message);
	}
	
}
