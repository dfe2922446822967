/*
 * InviteUserToShareException subtype taking only a message; no cause is attached.
 */
package com.dravanix.exception;

public class UserNotAllowedForShareInvitationException extends InviteUserToShareException {

	private static final long serialVersionUID = 1858711053452327161L;

	public UserNotAllowedForShareInvitationException(final String message) {
		super(message);
	}
}
