/*
 * Single-method interface for events that expose the affected user.
 */
package com.dravanix.server.event;

import com.dravanix.model.IUser;

@FunctionalInterface
public interface UserServerEvent {
	IUser getUser();
}
