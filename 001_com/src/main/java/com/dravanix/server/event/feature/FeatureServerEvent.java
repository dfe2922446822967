/*
 * Records one use of a feature as an audit event, carrying the feature key and the user's groups
 * joined into a single string, and turns itself into a log entry for persisting. Both build
 * factories go through the constructor; a missing user or an empty group set gives "N/A", so
 * usersGroup is never null.
 */
package com.dravanix.server.event.feature;

import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;
import com.dravanix.model.IServerEventLog;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.server.event.DefaultServerEvent;
import com.dravanix.server.model.FeatureServerEventLog;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;

public final class FeatureServerEvent extends DefaultServerEvent implements IFeatureServerEvent {
	@Getter
	private final String featureKey;
	@Getter
	private final String usersGroup;

	public FeatureServerEvent(final IEventBaseData eventBaseData, final String featureKey, final Set<IUserGroup> userGroups) {
		// The feature key also serves as the description passed to the superclass.
		super(featureKey, Event.FEATUREUSED, eventBaseData);
		this.featureKey = featureKey;
		if (CollectionUtils.isNotEmpty(userGroups)) {
			// Each group's toString is joined with commas, e.g. groups A and B give "A,B".
			usersGroup = userGroups.stream().map(IUserGroup::toString).collect(Collectors.joining(","));
		} else {
			usersGroup = "N/A";
		}
	}

	@Override
	public IServerEventLog createEventLog() {
		// Hands the inherited description, event name and base data to the log together with the
		// feature-specific values.
		return new FeatureServerEventLog(description, eventName, eventBaseData, featureKey, usersGroup);
	}

	public static FeatureServerEvent build(final IEventBaseData eventBaseData, final IUser user, final String featureKey) {
		// A null user is treated the same as a user with no groups.
		return new FeatureServerEvent(eventBaseData, featureKey, user != null ? user.getGroups() : null);
	}

	public static FeatureServerEvent build(final IEventBaseData eventBaseData, final String featureKey) {
		return new FeatureServerEvent(eventBaseData, featureKey, null);
	}
}
