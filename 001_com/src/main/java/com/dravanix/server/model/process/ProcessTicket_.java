/*
 * JPA static metamodel for ProcessTicket, used to build typed criteria queries. The String
 * constants must match the entity field names exactly, or name-based lookups fail. The volatile
 * attribute fields are null until the JPA provider fills them in when the persistence unit starts.
 */
package com.dravanix.server.model.process;

import com.dravanix.server.model.BaseEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = ProcessTicket.class)
public abstract class ProcessTicket_ extends BaseEntity_ {

	public static final String PROCESS_TICKET_ATTRIBUTES = "processTicketAttributes";
	public static final String USER_UUID = "userUuid";
	public static final String EXPIRATION_TIMESTAMP = "expirationTimestamp";
	public static final String PAGE_LIST = "pageList";
	/**
	 * Refers to the package-private boolean field on the entity, which defaults to false.
	 */
	public static final String PASSWORD_RESET_PROCESS = "passwordResetProcess";
	public static final String AUTHENTICATION_TICKETS = "authenticationTickets";
	
	/**
	 * A MapAttribute with String keys and values, matching the eagerly fetched element-collection
	 * map of ticket attributes.
	 */
	public static volatile MapAttribute<ProcessTicket, String, String> processTicketAttributes;
	public static volatile SingularAttribute<ProcessTicket, String> userUuid;
	public static volatile SingularAttribute<ProcessTicket, Long> expirationTimestamp;
	/**
	 * A ListAttribute, because the entity keeps pageList in order through an order column.
	 */
	public static volatile ListAttribute<ProcessTicket, String> pageList;
	
	public static volatile EntityType<ProcessTicket> class_;
	public static volatile SingularAttribute<ProcessTicket, Boolean> passwordResetProcess;
	/**
	 * Typed with the concrete AuthenticationTicket, which is the targetEntity of the one-to-many
	 * mapping, rather than the IAuthenticationTicket element type of the entity's set.
	 */
	public static volatile SetAttribute<ProcessTicket, AuthenticationTicket> authenticationTickets;
}
