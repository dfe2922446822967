/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.dravanix.exception;

public class UploadTargetNotExistException extends RuntimeException {

	private static final long serialVersionUID = 328878207666988698L;

	public UploadTargetNotExistException(final String msg) {
		super(msg);
	}

}
