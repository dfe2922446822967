package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for {@link FeatureServerEventLog}
 * 
 * @see com.dravanix.server.model.ServerEventLog_
 */
@StaticMetamodel(FeatureServerEventLog.class)
public abstract class FeatureServerEventLog_ extends ServerEventLog_ {

	/** Name of {@link #usersGroup}. */
	public static final String USERS_GROUP = "usersGroup";
	/** Name of {@link #featureKey}. */
	public static final String FEATURE_KEY = "featureKey";

	/**
	 * Attribute {@code usersGroup} for {@link FeatureServerEventLog}.
	 * 
	 * @see #USERS_GROUP
	 * @see com.dravanix.server.model.FeatureServerEventLog#usersGroup
	 */
	public static volatile SingularAttribute<FeatureServerEventLog, String> usersGroup;
	/**
	 * Attribute {@code class} for {@link FeatureServerEventLog}.
	 * 
	 * @see com.dravanix.server.model.FeatureServerEventLog
	 */
	public static volatile EntityType<FeatureServerEventLog> class_;
	/**
	 * Attribute {@code featureKey} for {@link FeatureServerEventLog}.
	 * 
	 * @see #FEATURE_KEY
	 * @see com.dravanix.server.model.FeatureServerEventLog#featureKey
	 */
	public static volatile SingularAttribute<FeatureServerEventLog, String> featureKey;
}
