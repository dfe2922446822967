/*
 * JPA static metamodel for the config property entity, used for type-safe criteria queries. The
 * persistence provider fills the volatile attribute fields at startup.
 */
package com.dravanix.config.model;

import com.dravanix.server.model.BaseEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.io.Serializable;

/**
 * Meta model for {@link ConfigProperty}.
 *
 */
@StaticMetamodel (ConfigProperty.class)
public abstract class ConfigProperty_ extends BaseEntity_ {

	// String forms of the attribute names, for string-based queries.
	public static final String NAME  = "name";
	public static final String VALUE = "value";

	public static volatile SingularAttribute<ConfigProperty, String>             name;
	public static volatile EntityType<ConfigProperty>                            class_;
	public static volatile SingularAttribute<ConfigProperty, Serializable>       value;

}
