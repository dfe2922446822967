/*
 * Request body whose command lists the recipients a mail is forwarded to; error and meta come from
 * DRAVANIXErrorWrapper.
 */
package com.dravanix.model.rest.wrapper;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.wrapper.MailForwardRESTWrapper;
import com.dravanix.model.rest.DRAVANIXMailForward;

@JsonSerialize(as = MailForwardRESTWrapper.class)
@JsonDeserialize(as = MailForwardRESTWrapper.class)
public interface DRAVANIXMailForwardWrapper extends DRAVANIXErrorWrapper {

	public DRAVANIXMailForward getCommand();

}
