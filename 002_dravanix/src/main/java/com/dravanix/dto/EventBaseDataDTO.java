/*
 * Carries the user, session and address data recorded for an event, exposed read-only through
 * Lombok getters, with getType reporting this DTO class.
 */
package com.dravanix.dto;

import com.dravanix.model.IEntity;
import com.dravanix.model.IEventBaseData;

import lombok.Getter;

@Getter
public class EventBaseDataDTO extends BaseEntityDTO implements IEventBaseData {

	private static final long serialVersionUID = 3480190129825852080L;

	private String userUuid;
	private String username;

	private String userAddress;
	private String sessionId;
	private String remoteAddress;

	private long createdDate;

	@Override
	public Class<? extends IEntity> getType() {
		return EventBaseDataDTO.class;
	}
}
