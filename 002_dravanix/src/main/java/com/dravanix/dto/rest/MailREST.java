package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXMail;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A secure mail (delivery share). A mail registered without a type is a DEFAULT mail, and the
 * recipient lists start empty, so a request may leave them out.
 */
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MailREST extends ObjectREST implements DRAVANIXMail {

	private static final long serialVersionUID = 6046384573402862361L;

	private MailType type = MailType.DEFAULT;

	private String subject;

	private String body;

	/**
	 * The sender's address.
	 */
	private String from;

	private int securityLevel;

	/**
	 * Milliseconds after which the mail expires.
	 */
	private Long expirationPeriod;

	private int state;

	private Long createdDate;

	private List<String> bccRecipients = new ArrayList<>();

	/**
	 * The recipients the mail was first sent to, filled only where inbox forwarding is allowed.
	 */
	private List<String> originalRecipients = new ArrayList<>();

	private String secuFormIdentifier;

	private List<String> submitterEmails = new ArrayList<>();

	/**
	 * Total size of the attached files in bytes.
	 */
	private long totalSize;

	/**
	 * The uuid of the sender's own delivery, set in the answer to sending the mail.
	 */
	private String ownerDeliveryUuid;

	private boolean disclaimerAcceptanceRequired;

}
