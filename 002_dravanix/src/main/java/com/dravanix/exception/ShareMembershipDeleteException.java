/*
 * Checked exception carrying only a message supplied by its caller.
 */
package com.dravanix.exception;

public class ShareMembershipDeleteException extends Exception {

	private static final long serialVersionUID = -3035107606534810046L;

	public ShareMembershipDeleteException(final String message) {
		super(message);
	}
}
