package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.ISubmitBox;
import com.dravanix.model.transfer.ISubmitTicket;

import lombok.Getter;
import lombok.Setter;

/**
 * Client-side view of an upload ticket to a submit box.
 */
@Getter
@Setter
public class SubmitTicketDTO extends UploadTicketDTO implements ISubmitTicket {

	private static final long serialVersionUID = 4437861291150616931L;

	private ISubmitBox submitBox;

	/**
	 * Tickets are only reset on the server.
	 */
	@Override
	public void reset() {
		throw new UnsupportedOperationException("Method not supported on this DTO");
	}

	@Override
	public Class<? extends IEntity> getType() {
		return SubmitTicketDTO.class;
	}
}
