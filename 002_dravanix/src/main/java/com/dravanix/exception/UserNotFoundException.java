/*
 * Checked exception that keeps an identifier apart from the message, readable via getIdentifier.
 */
package com.dravanix.exception;

import lombok.Getter;

@SuppressWarnings("serial")
public class UserNotFoundException extends Exception {

	@Getter
	private final String identifier;

	public UserNotFoundException(final String identifier, final String message) {
		super(message);
		this.identifier = identifier;
	}
}
