/*
 * Static JPA metamodel for roles, giving the licensed, secure-room licensed and authority
 * attribute names and handles. As in the other metamodels, the handles are set only after the
 * persistence provider starts.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = Role.class)
public abstract class Role_ extends BaseEntity_ {

    public final static String	LICENSED		= "licensed";
    public final static String	SECU_ROOM_LICENSED	= "secuRoomLicensed";
    public final static String	AUTHORITY		= "authority";
    
    public static volatile SingularAttribute<Role, Boolean> licensed;
    public static volatile SingularAttribute<Role, Boolean> secuRoomLicensed;
    public static volatile SingularAttribute<Role, String> authority;
    public static volatile EntityType<Role> class_;
}
