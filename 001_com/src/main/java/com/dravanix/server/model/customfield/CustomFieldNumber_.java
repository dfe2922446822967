/*
 * JPA static metamodel for CustomFieldNumber, with attribute handles for the integer default and
 * the regex that the persistence provider fills in, plus string constants naming them.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldNumber.class)
public abstract class CustomFieldNumber_ extends SecuFormCustomField_ {

	public static final String DEFAULT_VALUE_NUMBER = "defaultValueNumber";
	public static final String REGEX = "regex";


	public static volatile SingularAttribute<CustomFieldNumber, Integer> defaultValueNumber;
	public static volatile SingularAttribute<CustomFieldNumber, String> regex;

	public static volatile EntityType<CustomFieldNumber> class_;

}
