/*
 * Gives the JPA static metamodel for SecuFormCustomField, for type-checked criteria queries. The
 * string constants hold the attribute names for string-based lookups. The JPA provider fills the
 * volatile attribute fields when the persistence unit starts, so until then they are null.
 */
package com.dravanix.server.model.customfield;

import com.dravanix.server.model.BaseEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SecuFormCustomField.class)
public abstract class SecuFormCustomField_ extends BaseEntity_ {

	public static final String NUMERATION = "numeration";
	public static final String CREATED_DATE = "createdDate";
	public static final String PROCESS_PAGE_POSITION = "processPagePosition";
	public static final String CREATED_BY = "createdBy";
	public static final String HINT = "hint";
	public static final String NAME = "name";
	public static final String REQUIRED = "required";

	/**
	 * The primitive int fields of the entity appear here as Integer attributes.
	 */
	public static volatile SingularAttribute<SecuFormCustomField, Integer> numeration;

	public static volatile SingularAttribute<SecuFormCustomField, Long> createdDate;
	public static volatile SingularAttribute<SecuFormCustomField, Integer> processPagePosition;
	public static volatile SingularAttribute<SecuFormCustomField, String> createdBy;
	public static volatile SingularAttribute<SecuFormCustomField, String> hint;
	public static volatile SingularAttribute<SecuFormCustomField, String> name;
	/**
	 * Holds the entity type itself, which the provider also fills at startup.
	 */
	public static volatile EntityType<SecuFormCustomField> class_;
	public static volatile SingularAttribute<SecuFormCustomField, Boolean> required;

}
