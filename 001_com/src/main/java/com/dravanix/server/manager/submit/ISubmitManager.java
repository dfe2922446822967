package com.dravanix.server.manager.submit;

import com.dravanix.exception.InviteUserToShareException;
import com.dravanix.exception.LicensedNumberOfSharesExceededException;
import com.dravanix.exception.ShareNameAlreadyExistsException;
import com.dravanix.exception.ShareNameIsReservedException;
import com.dravanix.exception.ShareNameNotAllowedException;
import com.dravanix.exception.SubmitboxNameAlreadyExistsException;
import com.dravanix.exception.SubmitboxNameNotAllowedException;
import com.dravanix.model.ISender;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.ISubmitService;

public interface ISubmitManager extends ISubmitService {
	/**
	 * Bean name. The implementation registers under the same literal, so the two must stay in
	 * step.
	 */
	String ID = "submitManager";

	//defines the user uuid the submit box is assigned to
	public ISubmitBox updateSubmitbox(ISubmitBox submitBox, String userUuid) throws SubmitboxNameNotAllowedException, SubmitboxNameAlreadyExistsException;

	/**
	 * Creates a submit ticket for the given sender in the given submit box
	 *
	 * @param sendNotify if true, a notification about the created ticket is sent, otherwise it is skipped
	 */
	public IUploadTicket createSubmitTicket(ISubmitBox submitBox, String sender, String subject, String message, boolean registerGuest, boolean sendNotify);

	/**
	 * resets an uncommitted submit ticket to its start state
	 */
	public void resetSubmitTicket(ISubmitTicket submitTicket);

	/**
	 * Will determine the security level set for the recipient of the provided ticket.
	 * This may be further adjusted if the recipient lacks secupass (no option 4 allowed)
	 */
	public int findBestSecurityLevel(ISubmitTicket submitTicket);

	/**
	 * Will check if the submit ticket is finished or closed
	 */
	public boolean isSubmitTicketFinishedOrClosed(ITransferTicket ticket);

	/**
	 * Creates a share for the ticket's submit box recipient, invites the ticket's sender by
	 * address and returns the UUID of the new share.
	 */
	public String createSubmitShare(String submitTicketUuid) throws ShareNameAlreadyExistsException, ShareNameIsReservedException, InviteUserToShareException, ShareNameNotAllowedException, LicensedNumberOfSharesExceededException;

	/**
	 * Returns null when no box has this UUID. A box whose recipient lacks the submit box owner
	 * role is returned disabled.
	 */
	ISubmitBox findSubmitBoxAndCheckRoleByUuid(String submitBoxUuid);

	public ISubmitTicket findSubmitTicketByUuid(String submitTicketUuid);

	/**
	 * Removes every submit box whose recipient is this user.
	 */
	public void deleteSubmitBoxesByRecipient(IUser user);

	/**
	 * Removes the files attached to the user's submit tickets, then the tickets themselves.
	 */
	public void deleteSubmitTicketsByUser(IUser user);

	public ISender getSenderFromSubmitTicket(String submitTicketId);
}
