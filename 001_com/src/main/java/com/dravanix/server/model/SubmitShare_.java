/*
 * Metamodel for SubmitShare; it adds no attributes and reaches the inherited ones through
 * DeliveryShare_.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SubmitShare.class)
public abstract class SubmitShare_ extends com.dravanix.server.model.DeliveryShare_ {


	public static volatile EntityType<SubmitShare> class_;

}
