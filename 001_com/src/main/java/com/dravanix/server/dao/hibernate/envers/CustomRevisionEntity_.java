/*
 * JPA static metamodel for CustomRevisionEntity. The string constants name its three attributes,
 * and the persistence provider fills the volatile typed fields at startup for type-safe Criteria
 * queries.
 */
package com.dravanix.server.dao.hibernate.envers;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CustomRevisionEntity.class)
public abstract class CustomRevisionEntity_ {
	public static final String ADDRESS = "address";
	public static final String ID = "id";
	public static final String TIMESTAMP = "timestamp";
	public static volatile SingularAttribute<CustomRevisionEntity, String> address;
	public static volatile SingularAttribute<CustomRevisionEntity, Long> id;
	public static volatile EntityType<CustomRevisionEntity> class_;
	public static volatile SingularAttribute<CustomRevisionEntity, Long> timestamp;
}
