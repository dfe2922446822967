/*
 * Read-only view of a body that holds one DRAVANIXSecuForm under getSecuform; Jackson serializes
 * and deserializes it as the concrete class SecuFormRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.SecuFormRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuForm;

@JsonSerialize(as = SecuFormRESTWrapper.class)
@JsonDeserialize(as = SecuFormRESTWrapper.class)
public interface DRAVANIXSecuFormWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSecuForm getSecuform();

}
