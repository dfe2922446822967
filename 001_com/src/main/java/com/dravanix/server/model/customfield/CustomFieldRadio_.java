/*
 * JPA static metamodel for CustomFieldRadio; it declares no attributes beyond those of the
 * selection metamodel.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldRadio.class)
public abstract class CustomFieldRadio_ extends CustomFieldSelection_ {



	public static volatile EntityType<CustomFieldRadio> class_;

}
