/*
 * Read-only view of a body that holds one DRAVANIXServerInformation; both annotations make Jackson
 * use the concrete class ServerInformationRESTWrapper in either direction.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.ServerInformationRESTWrapper;
import com.dravanix.model.rest.DRAVANIXServerInformation;

@JsonSerialize(as = ServerInformationRESTWrapper.class)
@JsonDeserialize(as = ServerInformationRESTWrapper.class)
public interface DRAVANIXServerInformationWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXServerInformation getServerInformation();

}
