package com.dravanix.dto;

import com.dravanix.model.IDelivery;
import com.dravanix.model.IEntity;
import com.dravanix.model.IMessage;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISender;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The delivery of a mail to one recipient. The state can be read and set, but no transitions are
 * checked here.
 */
@Getter
@Setter
public class DeliveryDTO extends BaseEntityDTO implements IDelivery {

	private static final long serialVersionUID = 2907640283710371745L;

	private static final String NOT_SUPPORTED_EXCEPTION = "Method not supported on this DTO";

	private IMessage message;
	private IRecipient recipient;
	private ISender sender;
	private String createdBy;
	private Long createdDate;
	private int state;
	private int oldState = -1;
	private int securityLevel;
	private String language;
	private boolean suppressNotification;
	private String disclaimerInformation;

	/**
	 * The possible states are only known to the server.
	 */
	@Override
	public List<Integer> getAllStates() {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public Class<? extends IEntity> getType() {
		return DeliveryDTO.class;
	}
}
