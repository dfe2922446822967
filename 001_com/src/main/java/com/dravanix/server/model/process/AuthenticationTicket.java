package com.dravanix.server.model.process;

import com.dravanix.model.IAuthenticationTicket;
import com.dravanix.model.IEntity;
import com.dravanix.server.model.BaseEntity;

import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;

import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * the entity for issued authentication tickets
 */
@Entity
@NoArgsConstructor(access = AccessLevel.PACKAGE) // hibernate constructor
@Getter
public class AuthenticationTicket extends BaseEntity implements IAuthenticationTicket {

	private static final long serialVersionUID = 488031265591613985L;

	private String userUuid;

	/**
	 * The roles are persisted in a separate collection table that is bound to this ticket.
	 */
	@ElementCollection
	private Set<String> grantedRoles;

	private long expirationTimestamp;

	private String authenticationKey;
	
	/**
	 * the constructor to be used to create {@link AuthenticationTicket} objects
	 * 
	 * @param userUuid            the user identification the ticket belongs to
	 * @param expirationTimestamp the time stamp when the ticket expires
	 * @param grantedRoles        the roles granted with this ticket
	 */
	public AuthenticationTicket(String userUuid, long expirationTimestamp, Set<String> grantedRoles) {
		this.userUuid = userUuid;
		// The given set itself is stored, not a copy, so later changes to it by the caller show in
		// the ticket.
		this.grantedRoles = grantedRoles;
		this.expirationTimestamp = expirationTimestamp;
		// Each ticket gets a new random key in the 36-character UUID string form. The key is never
		// passed in by the caller.
		this.authenticationKey = UUID.randomUUID().toString();
	}

	@Override
	public Class<? extends IEntity> getType() {
		return AuthenticationTicket.class;
	}
}
