/*
 * Contract for server events: a description, an event kind, a creation date, a user address and a
 * way to build their log entry.
 */
package com.dravanix.server.event;

import com.dravanix.model.Event;
import com.dravanix.model.IServerEventLog;

public interface IServerEvent {
    long getCreatedDate();

    String getDescription();

    IServerEventLog createEventLog();

    Event getEventName();

    String getUserAddress();
}
