/*
 * Read-only view of a body that holds a single DRAVANIXMail; Jackson maps it to and from the
 * concrete class MailRESTWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.MailRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMail;

@JsonSerialize(as = MailRESTWrapper.class)
@JsonDeserialize(as = MailRESTWrapper.class)
public interface DRAVANIXMailWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXMail getMail();

}
