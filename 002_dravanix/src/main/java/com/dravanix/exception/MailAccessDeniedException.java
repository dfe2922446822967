/*
 * Checked exception that keeps a mail address apart from the message, readable via getAddress.
 */
package com.dravanix.exception;

import lombok.Getter;

public class MailAccessDeniedException extends Exception {

	private static final long serialVersionUID = 2731341406124736958L;

	@Getter
	private final String address;

	public MailAccessDeniedException(final String address, final String message) {
		super(message);
		this.address = address;
	}
}
