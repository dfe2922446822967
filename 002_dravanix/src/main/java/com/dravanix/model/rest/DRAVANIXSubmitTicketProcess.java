package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.SubmitTicketProcessREST;

/**
 * Creates a submit ticket: someone (recipientEmail) is invited to upload into a submit box.
 * The answer carries the authentication key of the ticket.
 */
@JsonSerialize(as = SubmitTicketProcessREST.class)
@JsonDeserialize(as = SubmitTicketProcessREST.class)
public interface DRAVANIXSubmitTicketProcess {

	public String getSubmitBoxUuid();

	public String getRecipientEmail();

	public String getSubject();

	public String getBody();

	public boolean isCreateUserSuppressed();

	public boolean isSendNotification();

}
