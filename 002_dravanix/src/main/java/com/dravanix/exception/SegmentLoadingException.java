/*
 * Unchecked exception taking a message, with or without an underlying cause to chain.
 */
package com.dravanix.exception;

public class SegmentLoadingException extends RuntimeException {

	public SegmentLoadingException(final String msg, final Throwable throwable) {
		super(msg, throwable);
	}

	public SegmentLoadingException(final String msg) {
		super(msg);
	}
}
