/*
 * JPA static metamodel for BaseEntity, extended by the metamodels of its subclasses. It holds the
 * id and uuid attributes and their names as constants.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * This is the generated metamodel for type {@link BaseEntity}.
 * 
 */
@StaticMetamodel(BaseEntity.class)
public abstract class BaseEntity_ {

    public static volatile SingularAttribute<BaseEntity, Long> id;

    public static volatile MappedSuperclassType<BaseEntity> class_;

    public static volatile SingularAttribute<BaseEntity, String> uuid;

    /**
     * Must match the field names in BaseEntity.
     */
    public static final String ID = "id";

    public static final String UUID = "uuid";

}
