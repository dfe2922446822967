/*
 * Read-only view of a body that holds one DRAVANIXPrivateKey; both annotations make Jackson use
 * the concrete class PrivateKeyRESTWrapper when reading and writing it.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.PrivateKeyRESTWrapper;
import com.dravanix.model.rest.DRAVANIXPrivateKey;

@JsonSerialize(as = PrivateKeyRESTWrapper.class)
@JsonDeserialize(as = PrivateKeyRESTWrapper.class)
public interface DRAVANIXPrivateKeyWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXPrivateKey getPrivateKey();

}
