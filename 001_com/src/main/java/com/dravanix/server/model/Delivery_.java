package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for {@link Delivery}
 * 
 * @see com.dravanix.server.model.BaseEntity_
 */
@StaticMetamodel(Delivery.class)
public abstract class Delivery_ extends BaseEntity_ {

	/** Name of {@link #securityLevel}. */
	public static final String SECURITY_LEVEL = "securityLevel";
	/** Name of {@link #createdDate}. */
	public static final String CREATED_DATE = "createdDate";
	/** Name of {@link #sender}. */
	public static final String SENDER = "sender";
	/** Name of {@link #createdBy}. */
	public static final String CREATED_BY = "createdBy";
	/** Name of {@link #recipient}. */
	public static final String RECIPIENT = "recipient";
	/** Name of {@link #language}. */
	public static final String LANGUAGE = "language";
	/** Name of {@link #state}. */
	public static final String STATE = "state";
	/** Name of {@link #message}. */
	public static final String MESSAGE = "message";
	/** Name of {@link #suppressNotification}. */
	public static final String SUPPRESS_NOTIFICATION = "suppressNotification";
	/** Name of {@link #disclaimerInformation}. */
	public static final String DISCLAIMER_INFORMATION = "disclaimerInformation";

	/**
	 * Attribute {@code securityLevel} for {@link Delivery}.
	 * 
	 * @see #SECURITY_LEVEL
	 * @see com.dravanix.server.model.Delivery#securityLevel
	 */
	public static volatile SingularAttribute<Delivery, Integer> securityLevel;
	/**
	 * Attribute {@code createdDate} for {@link Delivery}.
	 * 
	 * @see #CREATED_DATE
	 * @see com.dravanix.server.model.Delivery#createdDate
	 */
	public static volatile SingularAttribute<Delivery, Long> createdDate;
	/**
	 * Attribute {@code sender} for {@link Delivery}.
	 * 
	 * @see #SENDER
	 * @see com.dravanix.server.model.Delivery#sender
	 */
	public static volatile SingularAttribute<Delivery, User> sender;
	/**
	 * Attribute {@code createdBy} for {@link Delivery}.
	 * 
	 * @see #CREATED_BY
	 * @see com.dravanix.server.model.Delivery#createdBy
	 */
	public static volatile SingularAttribute<Delivery, String> createdBy;
	/**
	 * Attribute {@code recipient} for {@link Delivery}.
	 * 
	 * @see #RECIPIENT
	 * @see com.dravanix.server.model.Delivery#recipient
	 */
	public static volatile SingularAttribute<Delivery, User> recipient;
	/**
	 * Attribute {@code language} for {@link Delivery}.
	 * 
	 * @see #LANGUAGE
	 * @see com.dravanix.server.model.Delivery#language
	 */
	public static volatile SingularAttribute<Delivery, String> language;
	/**
	 * Attribute {@code state} for {@link Delivery}.
	 * 
	 * @see #STATE
	 * @see com.dravanix.server.model.Delivery#state
	 */
	public static volatile SingularAttribute<Delivery, Integer> state;
	/**
	 * Attribute {@code message} for {@link Delivery}.
	 * 
	 * @see #MESSAGE
	 * @see com.dravanix.server.model.Delivery#message
	 */
	public static volatile SingularAttribute<Delivery, Message> message;
	/**
	 * Attribute {@code class} for {@link Delivery}.
	 * 
	 * @see com.dravanix.server.model.Delivery
	 */
	public static volatile EntityType<Delivery> class_;
	/**
	 * Attribute {@code suppressNotification} for {@link Delivery}.
	 * 
	 * @see #SUPPRESS_NOTIFICATION
	 * @see com.dravanix.server.model.Delivery#suppressNotification
	 */
	public static volatile SingularAttribute<Delivery, Boolean> suppressNotification;
	/**
	 * Attribute {@code disclaimerInformation} for {@link Delivery}.
	 * 
	 * @see #DISCLAIMER_INFORMATION
	 * @see com.dravanix.server.model.Delivery#disclaimerInformation
	 */
	public static volatile SingularAttribute<Delivery, String> disclaimerInformation;
}
