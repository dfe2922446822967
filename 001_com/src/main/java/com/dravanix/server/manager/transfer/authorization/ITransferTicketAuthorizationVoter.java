package com.dravanix.server.manager.transfer.authorization;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.model.transfer.ITransferTicket;

/**
 * Voter, which approves or denies an authorization request.
 * 
 */
public interface ITransferTicketAuthorizationVoter {

	/**
	 * Check whether this voter is able to process the given transfer ticket type.
	 * 
	 * @param ticket
	 * @return whether the given ticket is supported by this voter.
	 */
	boolean supportsTicket(ITransferTicket ticket);

	/**
	 * Approves or denies the given ticket.
	 * 
	 * @param ticket
	 * @throws TransferAuthorizationFailedException in case of an authorization failure by the voter.
	 */
	void authorize(ITransferTicket ticket) throws TransferAuthorizationFailedException;

}
