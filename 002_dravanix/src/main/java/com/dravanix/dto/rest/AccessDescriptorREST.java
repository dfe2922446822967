package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXAccessDescriptor;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The access key of one user for one accessible, encrypted with the public key of the given hash.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AccessDescriptorREST extends ObjectREST implements DRAVANIXAccessDescriptor {

	private static final long serialVersionUID = 1615659596466767352L;

	private String accessKey;

	private String accessibleUuid;

	private String publicKeyHash;

	private String userUuid;

}
