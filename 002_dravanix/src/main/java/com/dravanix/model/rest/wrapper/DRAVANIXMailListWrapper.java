/*
 * Read-only view of a body that holds a list of DRAVANIXMail; Jackson serializes and deserializes
 * it as MailRESTListWrapper, the concrete class that both annotations name.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.MailRESTListWrapper;
import com.dravanix.model.rest.DRAVANIXMail;

import java.util.List;

@JsonSerialize(as = MailRESTListWrapper.class)
@JsonDeserialize(as = MailRESTListWrapper.class)
public interface DRAVANIXMailListWrapper extends DRAVANIXErrorWrapper {

	public List<DRAVANIXMail> getMailList();

}
