/*
 * Read-only view of a body that holds one DRAVANIXSubmitTicketProcess; Jackson serializes and
 * deserializes it as the concrete class SubmitTicketProcessRESTWrapper named in both annotations.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.SubmitTicketProcessRESTWrapper;
import com.dravanix.model.rest.DRAVANIXSubmitTicketProcess;

@JsonSerialize(as = SubmitTicketProcessRESTWrapper.class)
@JsonDeserialize(as = SubmitTicketProcessRESTWrapper.class)
public interface DRAVANIXSubmitTicketProcessWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXSubmitTicketProcess getSubmitTicketProcess();

}
