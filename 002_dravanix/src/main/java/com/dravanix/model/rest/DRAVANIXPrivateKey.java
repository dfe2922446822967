package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.PrivateKeyREST;

/**
 * The logged-in user's private key as stored, i.e. encrypted by the client.
 */
@JsonSerialize(as = PrivateKeyREST.class)
@JsonDeserialize(as = PrivateKeyREST.class)
public interface DRAVANIXPrivateKey extends DRAVANIXObject {

}
