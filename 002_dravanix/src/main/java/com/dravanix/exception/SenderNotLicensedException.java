/*
 * RecipientNotAllowedException whose forbiddenRecipients metadata holds the sender rather than a
 * recipient list.
 */
package com.dravanix.exception;

@SuppressWarnings("serial")
public class SenderNotLicensedException extends RecipientNotAllowedException {
	public SenderNotLicensedException(final String message, final String sender) {
		super(message, sender);
	}
}
