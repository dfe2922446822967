/*
 * InviteUserToShareException subtype built from a message alone, with no cause attached, so
 * handlers of the parent type catch it.
 */
package com.dravanix.exception;

public class UserCreationForShareInvitationForbiddenException extends InviteUserToShareException {

	private static final long serialVersionUID = -5691537879721869368L;

	public UserCreationForShareInvitationForbiddenException(final String message) {
		super(message);
	}
}
