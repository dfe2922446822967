/*
 * Typed JPA metamodel for StaticFile, used to build criteria queries against its persisted
 * attributes without raw path strings; the persistence provider fills in the static fields when
 * the persistence unit starts.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(StaticFile.class)
public abstract class StaticFile_ extends com.dravanix.server.model.BaseEntity_ {

	/**
	 * Attribute names as plain strings, for APIs that take a path name instead of a typed
	 * attribute.
	 */
	public static final String CREATED_DATE = "createdDate";
	public static final String SIZE = "size";
	public static final String CREATED_BY = "createdBy";
	public static final String NAME = "name";
	public static final String MIME_TYPE = "mimeType";
	public static final String CONTENT = "content";

	public static volatile SingularAttribute<StaticFile, Long> createdDate;
	public static volatile SingularAttribute<StaticFile, Long> size;
	public static volatile SingularAttribute<StaticFile, String> createdBy;
	public static volatile SingularAttribute<StaticFile, String> name;
	public static volatile SingularAttribute<StaticFile, String> mimeType;
	public static volatile EntityType<StaticFile> class_;
	/**
	 * These stay null until the provider initializes the metamodel, so they must not be read
	 * during class loading.
	 */
	public static volatile SingularAttribute<StaticFile, byte[]> content;

}
