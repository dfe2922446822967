/*
 * Holds a logged server event's description and event name. Only getters are generated, so nothing
 * in this class sets either field.
 */
package com.dravanix.dto;

import com.dravanix.model.Event;
import com.dravanix.model.IEntity;
import com.dravanix.model.IServerEventLog;

import lombok.Getter;

/**
 * A logged server event.
 */
@Getter
public class ServerEventLogDTO extends EventBaseDataDTO implements IServerEventLog {

	private static final long serialVersionUID = 3115264926387047717L;

	private String description;

	private Event eventName;

	@Override
	public Class<? extends IEntity> getType() {
		return ServerEventLogDTO.class;
	}
}
