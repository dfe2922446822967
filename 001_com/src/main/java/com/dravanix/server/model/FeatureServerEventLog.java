/*
 * A JPA entity that subclasses ServerEventLog and is stored with discriminator value 3. It adds a
 * feature key and a user group to the message, event and base data that the parent constructor
 * takes.
 */
package com.dravanix.server.model;

import com.dravanix.model.Event;
import com.dravanix.model.IEventBaseData;
import com.dravanix.model.IFeatureEventLog;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A server event log of a feature.
 */
@Getter
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@Entity
@DiscriminatorValue(value = "3")
public class FeatureServerEventLog extends ServerEventLog implements IFeatureEventLog {

	protected static final int TYPE_FEATURE = 3;

	private static final long serialVersionUID = -5420865874391965579L;

	private String usersGroup;

	private String featureKey;

	public FeatureServerEventLog(String eventMessage, Event eventName, IEventBaseData eventBaseData, String featureKey, String usersGroup) {
		super(eventMessage, eventName, eventBaseData);
		this.featureKey = featureKey;
		this.usersGroup = usersGroup;
	}

}
