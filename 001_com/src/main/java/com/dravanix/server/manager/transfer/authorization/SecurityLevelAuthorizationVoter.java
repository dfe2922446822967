/*
 * Limits a download ticket with a security level above zero to the recipient named in the ticket.
 * A user must be logged in, and that user's UUID must match the recipient's UUID, ignoring case.
 * At level zero or below, both checks are skipped, so no login is needed.
 */
package com.dravanix.server.manager.transfer.authorization;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.authentication.ILoggedInUserRetriever;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SecurityLevelAuthorizationVoter implements ITransferTicketAuthorizationVoter {

	private ILoggedInUserRetriever loggedInUserRetriever;

	@Override
	public void authorize(ITransferTicket ticket) throws TransferAuthorizationFailedException {

		IDownloadTicket downloadTicket = (IDownloadTicket) ticket;

		if (downloadTicket.getSecurityLevel() > 0) {
			// With no logged-in user, this throws IllegalArgumentException rather than
			// TransferAuthorizationFailedException, so a caller that catches only the latter will
			// not handle it.
			IUser user = loggedInUserRetriever.retrieveLoggedInUser()
					.orElseThrow(() -> new IllegalArgumentException("No user is logged in. Access Denied."));
			IRecipient recipient = downloadTicket.getRecipient();

			// UUIDs are compared ignoring case, so ABC-1 matches abc-1.
			if (!user.getUuid().equalsIgnoreCase(recipient.getUuid())) {
				throw new TransferAuthorizationFailedException("Logged in user [" + user.getUuid()
						+ "] is not allowed to download since he is not the recipient"
						+ " defined in ticket [" + ticket.getUuid() + "] (expected user: [" + recipient.getUuid()
						+ "]) and the security level is higher than level 1.");
			}
		}
	}

	@Autowired
	public void setLoggedInUserRetriever(ILoggedInUserRetriever loggedInUserRetriever) {
		this.loggedInUserRetriever = loggedInUserRetriever;
	}

	@Override
	public boolean supportsTicket(ITransferTicket ticket) {
		return IDownloadTicket.class.isAssignableFrom(ticket.getClass());
	}
}
