package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.KeyPairREST;

/**
 * A user's key pair: the public key, the private key encrypted on the client and the salt the
 * client derived the encryption key with.
 */
@JsonSerialize(as = KeyPairREST.class)
@JsonDeserialize(as = KeyPairREST.class)
public interface DRAVANIXKeyPair extends DRAVANIXObject {

}
