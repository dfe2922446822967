/*
 * RegistrationException subtype carrying only a message, so handlers of RegistrationException also
 * catch it.
 */
package com.dravanix.exception;

public class DeliveryWithoutFilesNotAllowedException extends RegistrationException {

	private static final long serialVersionUID = -3663165847410927392L;

	public DeliveryWithoutFilesNotAllowedException(final String msg) {
		super(msg);
	}

}
