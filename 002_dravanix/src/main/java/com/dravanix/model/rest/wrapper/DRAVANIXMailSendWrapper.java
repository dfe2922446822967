/*
 * Read-only view of a body that holds one DRAVANIXMailSend; Jackson reads and writes it as the
 * concrete class MailSendRESTWrapper that both annotations name.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.MailSendRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMailSend;

@JsonSerialize(as = MailSendRESTWrapper.class)
@JsonDeserialize(as = MailSendRESTWrapper.class)
public interface DRAVANIXMailSendWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXMailSend getMailSend();

}
