package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.AccessDescriptorREST;

/**
 * The access key of one user for one accessible (file, message or share), encrypted with the
 * user's public key whose hash is given.
 */
@JsonSerialize(as = AccessDescriptorREST.class)
@JsonDeserialize(as = AccessDescriptorREST.class)
public interface DRAVANIXAccessDescriptor extends DRAVANIXObject {

	public String getAccessKey();

	public String getPublicKeyHash();

}
