package com.dravanix.model.rest;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.dravanix.dto.rest.MailREST;

import java.util.List;

/**
 * A secure mail (delivery share) as the client registers and reads it.
 */
@JsonSerialize(as = MailREST.class)
@JsonDeserialize(as = MailREST.class)
public interface DRAVANIXMail extends DRAVANIXObject {

	/**
	 * How a mail is registered: a plain mail, a mail sent through a SecuForm or a mail sent into a
	 * submit box.
	 */
	public enum MailType {
		DEFAULT,
		SECUFORM,
		SUBMITBOX
	}

	public MailType getType();

	public String getSubject();

	public String getBody();

	public int getSecurityLevel();

	/**
	 * Expiration period in milliseconds; null leaves it to the server's maximum.
	 */
	public Long getExpirationPeriod();

	public List<String> getBccRecipients();

	/**
	 * The SecuForm uuid for SECUFORM mails, the submit ticket uuid for SUBMITBOX mails.
	 */
	public String getSecuFormIdentifier();

	public List<String> getSubmitterEmails();

}
