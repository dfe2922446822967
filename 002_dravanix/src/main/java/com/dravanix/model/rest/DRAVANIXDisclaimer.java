package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.DisclaimerREST;

/**
 * A login or download disclaimer. When accepting a download disclaimer the client names the mail
 * (delivery or delivery share uuid) and, if known, the recipient.
 */
@JsonSerialize(as = DisclaimerREST.class)
@JsonDeserialize(as = DisclaimerREST.class)
public interface DRAVANIXDisclaimer {

	public String getDisclaimerHash();

	public String getMailUuid();

	public String getRecipientUuid();

}
