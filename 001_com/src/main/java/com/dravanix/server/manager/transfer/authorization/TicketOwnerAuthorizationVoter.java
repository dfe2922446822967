/*
 * Lets only the user who created a ticket use it, by comparing the ticket's creator with the
 * logged-in user's UUID. A ticket that is both an upload ticket and a submit ticket is not checked
 * here, because supportsTicket rejects it.
 */
package com.dravanix.server.manager.transfer.authorization;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.authentication.ILoggedInUserRetriever;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A ticket can only be used by the user it has been created for. This voter checks this.
 * 
 */
@Log4j2 @Component
public class TicketOwnerAuthorizationVoter implements ITransferTicketAuthorizationVoter {

	private ILoggedInUserRetriever loggedInUserRetriever;

	@Override
	public void authorize(ITransferTicket ticket) throws TransferAuthorizationFailedException {

		// With no logged-in user, authorization ends with an IllegalArgumentException, not a
		// TransferAuthorizationFailedException.
		IUser user = loggedInUserRetriever.retrieveLoggedInUser()
				.orElseThrow(() -> new IllegalArgumentException("No user is logged in. Access Denied."));

		// This is an exact, case-sensitive comparison, and getCreatedBy must not return null or
		// the call throws a NullPointerException.
		if (!ticket.getCreatedBy().equals(user.getUuid())) {
			String message = "Logged in user is not allowed to use " + ticket.getClass().getSimpleName() + " ["
					+ ticket.getUuid() + "] because it was created by user [" + ticket.getCreatedBy() + "]"
					+ ", but not by [" + user.getUuid() + "]";
			// Logs the denial with both user UUIDs before throwing it.
			log.info(message);
			throw new TransferAuthorizationFailedException(message);
		}
	}

	@Autowired
	public void setLoggedInUserRetriever(ILoggedInUserRetriever loggedInUserRetriever) {
		this.loggedInUserRetriever = loggedInUserRetriever;
	}

	@Override
	public boolean supportsTicket(ITransferTicket ticket) {
		// return true for everything but upload ticket with submit ticket
		return !IUploadTicket.class.isAssignableFrom(ticket.getClass())
				|| !ISubmitTicket.class.isAssignableFrom(ticket.getClass());
	}
}
