/*
 * Lists the recipient addresses a mail is forwarded to; Jackson binds the body to MailForwardREST
 * whenever this interface is the target type.
 */
package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.MailForwardREST;

import java.util.List;

@JsonSerialize(as = MailForwardREST.class)
@JsonDeserialize(as = MailForwardREST.class)
public interface DRAVANIXMailForward {

	public List<String> getRecipients();

}
