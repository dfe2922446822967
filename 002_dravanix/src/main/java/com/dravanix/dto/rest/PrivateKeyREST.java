package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXPrivateKey;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A user's private key as stored, i.e. encrypted by the client, with the salt the client derives
 * the key encryption key from.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PrivateKeyREST extends ObjectREST implements DRAVANIXPrivateKey {

	private static final long serialVersionUID = 2196573326000467095L;

	private String privateKey;

	private String secuPassGenerationSalt;

}
