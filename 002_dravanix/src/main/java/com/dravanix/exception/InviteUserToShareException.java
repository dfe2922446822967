/*
 * Checked exception with the four standard Throwable constructors. Its metadata reports the simple
 * class name of its cause, and the invitation subclasses in this package reuse it.
 */
package com.dravanix.exception;

import java.util.Map;

import org.apache.commons.lang3.ClassUtils;

public class InviteUserToShareException extends Exception implements IMetadataHoldingException {

	private static final long serialVersionUID = -8156518611709226171L;

	public InviteUserToShareException() {
		super();
	}

	public InviteUserToShareException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public InviteUserToShareException(final String message) {
		super(message);
	}

	public InviteUserToShareException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Only the cause's class name is reported, under the key "cause"; the message is not included.
	 */
	@Override
	public Map<String, String> getMetadata() {
		return Map.of("cause", ClassUtils.getSimpleName(getCause()));
	}

}
