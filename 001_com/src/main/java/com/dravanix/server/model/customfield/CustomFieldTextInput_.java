/*
 * JPA static metamodel for CustomFieldTextInput, adding a handle and a name constant for the regex
 * attribute on top of the inherited text-default metamodel.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldTextInput.class)
public abstract class CustomFieldTextInput_ extends CustomFieldDefaultValueText_ {

	public static final String REGEX = "regex";


	public static volatile SingularAttribute<CustomFieldTextInput, String> regex;

	public static volatile EntityType<CustomFieldTextInput> class_;

}
