package com.dravanix.model;

/**
 * A logged server event.
 */
public interface IServerEventLog extends IEventBaseData {
}
