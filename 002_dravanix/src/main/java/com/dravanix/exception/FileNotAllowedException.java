/*
 * RegistrationException subtype holding only a message, caught wherever RegistrationException is
 * handled.
 */
package com.dravanix.exception;

public class FileNotAllowedException extends RegistrationException {

	private static final long serialVersionUID = -1053458143240569248L;

	public FileNotAllowedException(final String msg) {
		super(msg);
	}
}
