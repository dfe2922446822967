/*
 * Gives the JPA static metamodel for SecuFormSelectValue. The string constants name its
 * attributes, and the provider fills the volatile attribute fields when the persistence unit
 * starts.
 */
package com.dravanix.server.model.customfield;

import com.dravanix.server.model.BaseEntity_;
import com.dravanix.server.model.SecuFormRecipient;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SecuFormSelectValue.class)
public abstract class SecuFormSelectValue_ extends BaseEntity_ {

	public static final String DEFAULT_DISPLAY_VALUE = "defaultDisplayValue";
	public static final String SORT_INDEX = "sortIndex";
	public static final String VALUE = "value";
	public static final String SECU_FORM_RECIPIENTS = "secuFormRecipients";

	public static volatile SingularAttribute<SecuFormSelectValue, String> defaultDisplayValue;
	public static volatile SingularAttribute<SecuFormSelectValue, Integer> sortIndex;
	public static volatile EntityType<SecuFormSelectValue> class_;
	public static volatile SingularAttribute<SecuFormSelectValue, String> value;
	/**
	 * Typed with the concrete SecuFormRecipient, which matches the targetEntity of the
	 * interface-typed field in the entity.
	 */
	public static volatile SetAttribute<SecuFormSelectValue, SecuFormRecipient> secuFormRecipients;

}
