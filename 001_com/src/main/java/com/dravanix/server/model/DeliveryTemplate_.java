package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for {@link DeliveryTemplate}
 * 
 * @see com.dravanix.server.model.BaseEntity_
 */
@StaticMetamodel(DeliveryTemplate.class)
public abstract class DeliveryTemplate_ extends BaseEntity_ {

	/** Name of {@link #recipients}. */
	public static final String RECIPIENTS = "recipients";
	/** Name of {@link #language}. */
	public static final String LANGUAGE = "language";
	/** Name of {@link #message}. */
	public static final String MESSAGE = "message";

	/**
	 * Attribute {@code recipients} for {@link DeliveryTemplate}.
	 * 
	 * @see #RECIPIENTS
	 * @see com.dravanix.server.model.DeliveryTemplate#recipients
	 */
	public static volatile ListAttribute<DeliveryTemplate, String> recipients;
	/**
	 * Attribute {@code language} for {@link DeliveryTemplate}.
	 * 
	 * @see #LANGUAGE
	 * @see com.dravanix.server.model.DeliveryTemplate#language
	 */
	public static volatile SingularAttribute<DeliveryTemplate, String> language;
	/**
	 * Attribute {@code message} for {@link DeliveryTemplate}.
	 * 
	 * @see #MESSAGE
	 * @see com.dravanix.server.model.DeliveryTemplate#message
	 */
	public static volatile SingularAttribute<DeliveryTemplate, Message> message;
	/**
	 * Attribute {@code class} for {@link DeliveryTemplate}.
	 * 
	 * @see com.dravanix.server.model.DeliveryTemplate
	 */
	public static volatile EntityType<DeliveryTemplate> class_;
}
