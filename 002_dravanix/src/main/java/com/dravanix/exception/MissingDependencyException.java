/*
 * Checked exception that carries only a message supplied by the caller.
 */
package com.dravanix.exception;

public class MissingDependencyException extends Exception {

	private static final long serialVersionUID = -8604845705239177633L;

	public MissingDependencyException(final String msg) {
		super(msg);
	}
}
