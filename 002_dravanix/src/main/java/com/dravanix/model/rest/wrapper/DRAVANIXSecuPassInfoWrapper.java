/*
 * Read-only view of a body that holds one DRAVANIXSecuPassInfo; Jackson reads and writes it as the
 * concrete class SecuPassInfoRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.SecuPassInfoRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuPassInfo;

@JsonSerialize(as = SecuPassInfoRESTWrapper.class)
@JsonDeserialize(as = SecuPassInfoRESTWrapper.class)
public interface DRAVANIXSecuPassInfoWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSecuPassInfo getSecuPassInfo();

}
