/*
 * Single-method contract that accepts any object to be published as an event.
 */
package com.dravanix.server.manager.event;

@FunctionalInterface
public interface IServerEventPublisher {
	
	void publishEvent(Object object);
}
