/*
 * Base server event holding a description, an event kind and base data; the log entry, creation
 * date and user address all come from these three fields.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;
import com.dravanix.model.IServerEventLog;
import com.dravanix.server.model.ServerEventLog;

import lombok.Getter;

@Getter
public class DefaultServerEvent implements IServerEvent {
    protected String description;
    protected Event eventName;
    protected IEventBaseData eventBaseData;

    public DefaultServerEvent(String description, Event eventName, IEventBaseData eventBaseData) {
        this.description = description;
        this.eventName = eventName;
        this.eventBaseData = eventBaseData;
    }

    @Override
    public IServerEventLog createEventLog() {
        // Each call builds a new log entry from the current field values.
        return new ServerEventLog(description, eventName, eventBaseData);
    }

    @Override
    public long getCreatedDate() {
        return eventBaseData.getCreatedDate();
    }

    @Override
    public String getUserAddress() {
        return eventBaseData.getUserAddress();
    }
}
