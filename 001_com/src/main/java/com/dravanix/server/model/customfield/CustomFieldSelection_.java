/*
 * JPA static metamodel for CustomFieldSelection. It exposes the select values as a set attribute
 * typed on the concrete SecuFormSelectValue entity, with a name constant for string-based queries.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldSelection.class)
public abstract class CustomFieldSelection_ extends CustomFieldDefaultValueText_ {

	public static final String SELECT_VALUES = "selectValues";
	public static volatile SetAttribute<CustomFieldSelection, SecuFormSelectValue> selectValues;

	public static volatile EntityType<CustomFieldSelection> class_;

}
