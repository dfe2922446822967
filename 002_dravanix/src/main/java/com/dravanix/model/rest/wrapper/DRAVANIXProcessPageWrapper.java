/*
 * Read-only view of a body that holds one DRAVANIXSecuFormProcessPage under getProcessPage;
 * Jackson serializes and deserializes it as the concrete class ProcessPageRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.ProcessPageRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSecuFormProcessPage;

@JsonSerialize(as = ProcessPageRESTWrapper.class)
@JsonDeserialize(as = ProcessPageRESTWrapper.class)
public interface DRAVANIXProcessPageWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSecuFormProcessPage getProcessPage();

}
