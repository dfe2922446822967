package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.PublicKeyREST;

/**
 * A user's public key and its hash.
 */
@JsonSerialize(as = PublicKeyREST.class)
@JsonDeserialize(as = PublicKeyREST.class)
public interface DRAVANIXPublicKey extends DRAVANIXObject {

}
