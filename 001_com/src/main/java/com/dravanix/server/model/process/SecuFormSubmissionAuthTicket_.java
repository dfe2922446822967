/*
 * JPA static metamodel for SecuFormSubmissionAuthTicket. Queries can use either the String
 * field-name constants or the typed attribute fields. The attribute fields are set by the JPA
 * provider when the persistence unit starts.
 */
package com.dravanix.server.model.process;

import com.dravanix.server.model.BaseEntity_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SecuFormSubmissionAuthTicket.class)
public abstract class SecuFormSubmissionAuthTicket_  extends BaseEntity_{
	
	/**
	 * The constant's name splits "SECU_FORM", but its value is exactly the entity field name,
	 * permittedSecuFormUuid, which is what name-based queries need.
	 */
	public static final String PERMITTED_SECU_FORM_UUID = "permittedSecuFormUuid";
	public static final String SENDER_UUID = "senderUuid";
	public static final String EXPIRATION_TIMESTAMP = "expirationTimestamp";
	public static final String AUTHENTICATION_KEY = "authenticationKey";
	
	public static volatile SingularAttribute<SecuFormSubmissionAuthTicket, String> permittedSecuFormUuid;
	public static volatile SingularAttribute<SecuFormSubmissionAuthTicket, String> senderUuid;
	public static volatile SingularAttribute<SecuFormSubmissionAuthTicket, Long> expirationTimestamp;
	/**
	 * Holds the random UUID string that identifies the ticket to the permitted SecuForm.
	 */
	public static volatile SingularAttribute<SecuFormSubmissionAuthTicket, String> authenticationKey;
	
	public static volatile EntityType<SecuFormSubmissionAuthTicket> class_;
}
