package com.dravanix.server.model;

import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for {@link EventBaseData}
 * 
 * @see com.dravanix.server.model.BaseEntity_
 */
@StaticMetamodel(EventBaseData.class)
public abstract class EventBaseData_ extends BaseEntity_ {

	/** Name of {@link #userAddress}. */
	public static final String USER_ADDRESS = "userAddress";
	/** Name of {@link #createdDate}. */
	public static final String CREATED_DATE = "createdDate";
	/** Name of {@link #sessionId}. */
	public static final String SESSION_ID = "sessionId";
	/** Name of {@link #remoteAddress}. */
	public static final String REMOTE_ADDRESS = "remoteAddress";

	/**
	 * Attribute {@code userAddress} for {@link EventBaseData}.
	 * 
	 * @see #USER_ADDRESS
	 * @see com.dravanix.server.model.EventBaseData#userAddress
	 */
	public static volatile SingularAttribute<EventBaseData, String> userAddress;
	/**
	 * Attribute {@code createdDate} for {@link EventBaseData}.
	 * 
	 * @see #CREATED_DATE
	 * @see com.dravanix.server.model.EventBaseData#createdDate
	 */
	public static volatile SingularAttribute<EventBaseData, Long> createdDate;
	/**
	 * Attribute {@code sessionId} for {@link EventBaseData}.
	 * 
	 * @see #SESSION_ID
	 * @see com.dravanix.server.model.EventBaseData#sessionId
	 */
	public static volatile SingularAttribute<EventBaseData, String> sessionId;
	/**
	 * Attribute {@code class} for {@link EventBaseData}.
	 * 
	 * @see com.dravanix.server.model.EventBaseData
	 */
	public static volatile MappedSuperclassType<EventBaseData> class_;
	/**
	 * Attribute {@code remoteAddress} for {@link EventBaseData}.
	 * 
	 * @see #REMOTE_ADDRESS
	 * @see com.dravanix.server.model.EventBaseData#remoteAddress
	 */
	public static volatile SingularAttribute<EventBaseData, String> remoteAddress;
}
