package com.dravanix.server.event.feature;

import com.dravanix.server.event.IServerEvent;

/**
 * Server event for a used feature, exposing the key and group text for the event log.
 */
public interface IFeatureServerEvent extends IServerEvent {
	/**
	 * The feature key used in the event.
	 *
	 * @return the feature key used in the event
	 */
	String getFeatureKey();

	/**
	 * The user groups under which the feature was triggered, as String for the event log.
	 *
	 * @return the user groups under which the event was triggered
	 */
	String getUsersGroup();
}
