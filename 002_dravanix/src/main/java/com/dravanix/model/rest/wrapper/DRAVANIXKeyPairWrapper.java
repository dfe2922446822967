/*
 * Body holding a key pair: public key, client-encrypted private key and salt, wrapped with error
 * and meta through KeyPairRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.KeyPairRESTWrapper;
import com.dravanix.model.rest.DRAVANIXKeyPair;

@JsonSerialize(as = KeyPairRESTWrapper.class)
@JsonDeserialize(as = KeyPairRESTWrapper.class)
public interface DRAVANIXKeyPairWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXKeyPair getKeyPair();

}
