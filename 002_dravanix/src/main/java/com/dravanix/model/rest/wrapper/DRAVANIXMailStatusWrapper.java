/*
 * Read-only view of a body that holds one DRAVANIXMailStatus under getStatus; Jackson serializes
 * and deserializes it as the concrete class MailStatusRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.MailStatusRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMailStatus;

@JsonSerialize(as = MailStatusRESTWrapper.class)
@JsonDeserialize(as = MailStatusRESTWrapper.class)
public interface DRAVANIXMailStatusWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXMailStatus getStatus();

}
