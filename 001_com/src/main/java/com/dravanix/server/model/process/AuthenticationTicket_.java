/*
 * JPA static metamodel for AuthenticationTicket: the String constants hold the entity's persistent
 * field names for name-based queries, and the volatile static attribute fields are filled in by
 * the JPA provider when the persistence unit starts, so they stay null before that.
 */
package com.dravanix.server.model.process;

import com.dravanix.server.model.BaseEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AuthenticationTicket.class)
public abstract class AuthenticationTicket_ extends BaseEntity_  {


	public static final String GRANTED_ROLES = "grantedRoles";
	public static final String USER_UUID = "userUuid";
	public static final String EXPIRATION_TIMESTAMP = "expirationTimestamp";
	public static final String AUTHENTICATION_KEY = "authenticationKey";

	/**
	 * A SetAttribute because the entity maps grantedRoles as an element collection of type
	 * Set<String>.
	 */
	public static volatile SetAttribute<AuthenticationTicket, String> grantedRoles;
	public static volatile SingularAttribute<AuthenticationTicket, String> userUuid;
	/**
	 * Long here because metamodel type arguments must be reference types, even though the entity
	 * field is a primitive long.
	 */
	public static volatile SingularAttribute<AuthenticationTicket, Long> expirationTimestamp;
	public static volatile SingularAttribute<AuthenticationTicket, String> authenticationKey;

	public static volatile EntityType<AuthenticationTicket> class_;

}
