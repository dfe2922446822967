/*
 * Unchecked exception taking a message and, optionally, the underlying cause to chain.
 */
package com.dravanix.exception;

public class NodeCopyRuntimeException extends RuntimeException {

	public NodeCopyRuntimeException(final String msg) {
		super(msg);
	}

	public NodeCopyRuntimeException(final String msg, final Throwable throwable) {
		super(msg, throwable);
	}
}
