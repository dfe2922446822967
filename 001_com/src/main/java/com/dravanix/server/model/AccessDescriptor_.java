/*
 * JPA static metamodel for AccessDescriptor, used to build type-checked criteria queries. The
 * persistence provider fills the volatile attribute fields when it starts, and the string
 * constants give the same attribute names for lookups by name.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * This is the generated metamodel for type {@link AccessDescriptor}.
 * 
 */
@StaticMetamodel(AccessDescriptor.class)
public abstract class AccessDescriptor_ extends BaseEntity_ {

    /**
     * Typed handle for the timestamp that the entity sets when it is created.
     */
    public static volatile SingularAttribute<AccessDescriptor, Long> createdDate;

    public static volatile SingularAttribute<AccessDescriptor, String> accessKey;

    public static volatile SingularAttribute<AccessDescriptor, String> createdBy;

    public static volatile SingularAttribute<AccessDescriptor, String> userUuid;

    /**
     * Entity type handle, filled in along with the attributes.
     */
    public static volatile EntityType<AccessDescriptor> class_;

    public static volatile SingularAttribute<AccessDescriptor, String> publicKeyHash;

    public static volatile SingularAttribute<AccessDescriptor, String> accessibleUuid;

    /**
     * Each constant must match its field name in AccessDescriptor exactly, or queries by name
     * fail.
     */
    public static final String CREATED_DATE = "createdDate";

    public static final String ACCESS_KEY = "accessKey";

    public static final String CREATED_BY = "createdBy";

    public static final String USER_UUID = "userUuid";

    public static final String PUBLIC_KEY_HASH = "publicKeyHash";

    public static final String ACCESSIBLE_UUID = "accessibleUuid";

}
