/*
 * Options for sending a mail, bound to MailSendREST; the single flag tells whether the send
 * notification is suppressed.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.MailSendREST;

@JsonSerialize(as = MailSendREST.class)
@JsonDeserialize(as = MailSendREST.class)
public interface DRAVANIXMailSend {

	public boolean isSuppressNotification();

}
