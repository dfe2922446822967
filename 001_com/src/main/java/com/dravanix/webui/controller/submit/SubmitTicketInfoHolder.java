/*
 * Serializable bean, with Lombok-generated accessors, equals, hashCode and toString, holding a
 * recipient email, a submit box, its recipient's user info and a ticket-created flag.
 */
package com.dravanix.webui.controller.submit;

import com.dravanix.dto.SubmitBoxDTO;
import com.dravanix.dto.UserInfoDTO;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubmitTicketInfoHolder implements Serializable {
	private static final long serialVersionUID = 9130300335355888176L;

	private String recipientEmail;
	
	private SubmitBoxDTO submitBox;
	
	private UserInfoDTO submitBoxRecipient;

	private boolean ticketCreated;
}
