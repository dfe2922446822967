/*
 * Carries a user's public key and its hash under the uuid it inherits from ObjectREST.
 */
package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXPublicKey;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A user's public key and its hash.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PublicKeyREST extends ObjectREST implements DRAVANIXPublicKey {

	private static final long serialVersionUID = -8713286152520734213L;

	private String userUuid;

	private String publicKey;

	private String publicKeyHash;

	/**
	 * The uuid is a field of ObjectREST, so it goes through the inherited setter. The other values
	 * are stored as given, and nothing checks that the hash matches the key.
	 */
	public PublicKeyREST(final String uuid, final String userUuid, final String publicKey, final String publicKeyHash) {
		setUuid(uuid);
		this.userUuid = userUuid;
		this.publicKey = publicKey;
		this.publicKeyHash = publicKeyHash;
	}

}
