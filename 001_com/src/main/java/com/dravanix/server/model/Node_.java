/*
 * Static JPA metamodel for the shared node columns: name, share id, secure-room flag and parent
 * uuid. The string constants give each attribute's name, and the attribute handles are set by the
 * provider at startup.
 */
package com.dravanix.server.model;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = Node.class)
public abstract class Node_ extends BaseEntity_ {
    
	public final static String	NAME					= "name";
	public final static String	SHARE_ID				= "shareId";
	/**
	 * Matches the field name isSecuRoomNode in Node exactly, including its is prefix.
	 */
	public final static String IS_SECU_ROOM_NODE	= "isSecuRoomNode";
    public final static String	PARENT_UUID	        = "parentUuid";
    public static volatile SingularAttribute<Node, String> name;
    public static volatile SingularAttribute<Node, Long> shareId;
    public static volatile SingularAttribute<Node, Boolean> isSecuRoomNode;
    public static volatile EntityType<Node> class_;
    public static volatile SingularAttribute<Node, String> parentUuid;
}
