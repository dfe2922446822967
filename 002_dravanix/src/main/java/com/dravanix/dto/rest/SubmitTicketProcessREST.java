package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXSubmitTicketProcess;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Invites someone (recipientEmail) to upload into a submit box. The request names the box and
 * the invitation; the answer carries the authentication key of the created submit ticket.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class SubmitTicketProcessREST implements DRAVANIXSubmitTicketProcess {

	private String submitBoxUuid;

	private String recipientEmail;

	private String subject;

	private String body;

	/**
	 * Unset, a user account is created for an unknown recipient.
	 */
	private boolean createUserSuppressed;

	private boolean sendNotification;

	private String authenticationKey;

}
