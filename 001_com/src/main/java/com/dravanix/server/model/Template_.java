/*
 * Typed JPA metamodel for Template, used in criteria queries; the persistence provider fills in
 * the static attributes at startup.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Template.class)
public abstract class Template_ extends com.dravanix.server.model.BaseEntity_ {

	public static final String TEMPLATE_NAME = "templateName";
	/**
	 * Holds the attribute name, not the database column, which Template maps to lang.
	 */
	public static final String LANGUAGE = "language";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";

	public static volatile SingularAttribute<Template, String> templateName;
	public static volatile SingularAttribute<Template, String> language;
	/**
	 * Integer wraps the primitive int field.
	 */
	public static volatile SingularAttribute<Template, Integer> type;
	public static volatile EntityType<Template> class_;
	public static volatile SingularAttribute<Template, String> content;

}
