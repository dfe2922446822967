/*
 * JPA static metamodel for CustomFieldSignature; it declares no attributes of its own beyond the
 * entity type handle.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldSignature.class)
public abstract class CustomFieldSignature_ extends SecuFormCustomField_ {



	public static volatile EntityType<CustomFieldSignature> class_;

}
