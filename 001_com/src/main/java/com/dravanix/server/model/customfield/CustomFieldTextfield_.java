/*
 * JPA static metamodel for CustomFieldTextfield, with handles and string constants for the size,
 * the user-attribute flag and the user-attribute name. The persistence provider sets the handles.
 */
package com.dravanix.server.model.customfield;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomFieldTextfield.class)
public abstract class CustomFieldTextfield_ extends CustomFieldTextInput_ {

	public static final String TEXT_AREA_SIZE = "textAreaSize";
	public static final String USE_USER_ATTRIBUTE_AS_DEFAULT_VALUE = "useUserAttributeAsDefaultValue";
	public static final String USER_ATTRIBUTE_FOR_DEFAULT_VALUE = "userAttributeForDefaultValue";


	/**
	 * The size and the flag are exposed as Integer and Boolean, although the entity fields are a
	 * primitive int and boolean.
	 */
	public static volatile SingularAttribute<CustomFieldTextfield, Integer> textAreaSize;
	public static volatile SingularAttribute<CustomFieldTextfield, Boolean> useUserAttributeAsDefaultValue;
	public static volatile EntityType<CustomFieldTextfield> class_;
	public static volatile SingularAttribute<CustomFieldTextfield, String> userAttributeForDefaultValue;

}
