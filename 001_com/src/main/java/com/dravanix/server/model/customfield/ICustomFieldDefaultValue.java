package com.dravanix.server.model.customfield;

/**
 * Interface to mark {@link SecuFormCustomField} classes that require a default value.
 *
 */
public interface ICustomFieldDefaultValue {

	String getDefaultValue();


	/**
	 * Implementations may normalise the value: CustomFieldNumber stores null for unparseable
	 * input.
	 */
	void setDefaultValue(String newDefaultValue);
}
