/*
 * Unchecked exception built from a message, optionally with the cause that led to it.
 */
package com.dravanix.exception;

public class UserDeleteRuntimeException extends RuntimeException {
	public UserDeleteRuntimeException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	public UserDeleteRuntimeException(final String msg) {
		super(msg);
	}
}
