/*
 * JPA static metamodel for CustomFieldTextTemplate; it declares no attributes of its own beyond
 * the entity type handle.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldTextTemplate.class)
public abstract class CustomFieldTextTemplate_ extends CustomFieldDefaultValueText_ {



	public static volatile EntityType<CustomFieldTextTemplate> class_;

}
