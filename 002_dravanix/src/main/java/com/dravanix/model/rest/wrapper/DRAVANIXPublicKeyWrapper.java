/*
 * Read-only view of a body that holds one DRAVANIXPublicKey; Jackson reads and writes it as the
 * concrete class PublicKeyRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.PublicKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPublicKey;

@JsonSerialize(as = PublicKeyRESTWrapper.class)
@JsonDeserialize(as = PublicKeyRESTWrapper.class)
public interface DRAVANIXPublicKeyWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXPublicKey getPublicKey();

}
