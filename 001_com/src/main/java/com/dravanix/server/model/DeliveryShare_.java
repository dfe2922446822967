package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for {@link DeliveryShare}
 * 
 * @see com.dravanix.server.model.Share_
 */
@StaticMetamodel(DeliveryShare.class)
public abstract class DeliveryShare_ extends Share_ {

	/** Name of {@link #deliveryTemplate}. */
	public static final String DELIVERY_TEMPLATE = "deliveryTemplate";
	/** Name of {@link #deliveries}. */
	public static final String DELIVERIES = "deliveries";

	/**
	 * Attribute {@code deliveryTemplate} for {@link DeliveryShare}.
	 * 
	 * @see #DELIVERY_TEMPLATE
	 * @see com.dravanix.server.model.DeliveryShare#deliveryTemplate
	 */
	public static volatile SingularAttribute<DeliveryShare, DeliveryTemplate> deliveryTemplate;
	/**
	 * Attribute {@code class} for {@link DeliveryShare}.
	 * 
	 * @see com.dravanix.server.model.DeliveryShare
	 */
	public static volatile EntityType<DeliveryShare> class_;
	/**
	 * Attribute {@code deliveries} for {@link DeliveryShare}.
	 * 
	 * @see #DELIVERIES
	 * @see com.dravanix.server.model.DeliveryShare#deliveries
	 */
	public static volatile ListAttribute<DeliveryShare, com.dravanix.server.model.Delivery> deliveries;
}
