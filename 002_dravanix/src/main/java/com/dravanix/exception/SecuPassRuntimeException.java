/*
 * Unchecked exception with a message and an optional cause for chaining lower-level failures.
 */
package com.dravanix.exception;

public class SecuPassRuntimeException extends RuntimeException {

	public SecuPassRuntimeException(final String msg, final Throwable throwable) {
		super(msg, throwable);
	}

	public SecuPassRuntimeException(final String msg) {
		super(msg);
	}
}
