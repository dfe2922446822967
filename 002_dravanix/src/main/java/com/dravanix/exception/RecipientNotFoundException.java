/*
 * Checked exception that keeps an address next to the message and can optionally chain the
 * underlying cause.
 */
package com.dravanix.exception;

import lombok.Getter;

public class RecipientNotFoundException extends Exception {

	private static final long serialVersionUID = -1545477302238643730L;

	@Getter
	private final String address;

	public RecipientNotFoundException(final String address, final String message, final Throwable exc) {
		super(message, exc);
		this.address = address;
	}

	public RecipientNotFoundException(final String address, final String message) {
		super(message);
		this.address = address;
	}
}
