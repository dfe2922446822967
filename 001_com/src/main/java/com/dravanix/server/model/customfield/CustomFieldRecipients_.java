/*
 * JPA static metamodel for CustomFieldRecipients; it declares no attributes beyond those of the
 * selection metamodel, only its entity type handle.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldRecipients.class)
public abstract class CustomFieldRecipients_ extends CustomFieldSelection_ {



	public static volatile EntityType<CustomFieldRecipients> class_;

}
