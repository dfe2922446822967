/*
 * Static JPA metamodel for SecuFormRecipient. The JPA provider fills it when the persistence unit
 * starts. Its constants give attribute names as strings, and its fields give typed handles for
 * Criteria queries.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("ALL")
@StaticMetamodel(SecuFormRecipient.class)
public abstract class SecuFormRecipient_ extends BaseEntity_ {

	public static final  String                               CREATED_DATE = "createdDate";
	public static final  String                               CREATED_BY   = "createdBy";
	public static final  String                               USER         = "user";
	public static final  String                               GROUP        = "group";
	public static volatile SingularAttribute<SecuFormRecipient, Long>   createdDate;
	public static volatile SingularAttribute<SecuFormRecipient, String>   createdBy;
	public static volatile EntityType<SecuFormRecipient>                  class_;
	/**
	 * Typed with the concrete User and UserGroup classes, which match the targetEntity of the
	 * entity's IUser and IUserGroup fields. Joins on these handles therefore resolve to those
	 * entities.
	 */
	public static volatile SingularAttribute<SecuFormRecipient, User>     user;
	public static volatile SingularAttribute<SecuFormRecipient, UserGroup> group;

}
