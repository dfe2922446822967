/*
 * JPA static metamodel for BasePropertyAwareEntity, adding the properties map attribute to the id
 * and uuid from BaseEntity_.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * This is the generated metamodel for type {@link BasePropertyAwareEntity}.
 * 
 */
@StaticMetamodel(BasePropertyAwareEntity.class)
public abstract class BasePropertyAwareEntity_ extends BaseEntity_ {

    public static volatile MappedSuperclassType<BasePropertyAwareEntity> class_;

    /**
     * Map attribute with a String key and a String value, used for joins in criteria queries.
     */
    public static volatile MapAttribute<BasePropertyAwareEntity, String, String> properties;

    public static final String PROPERTIES = "properties";

}
