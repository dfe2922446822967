/*
 * Read-only view of a body that holds one DRAVANIXSalt; Jackson maps it to and from the concrete
 * class SaltRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.SaltRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSalt;

@JsonSerialize(as = SaltRESTWrapper.class)
@JsonDeserialize(as = SaltRESTWrapper.class)
public interface DRAVANIXSaltWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSalt getSalt();

}
