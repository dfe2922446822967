package com.dravanix.dto.rest;

import com.dravanix.model.rest.DRAVANIXDisclaimer;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * A disclaimer. Served, it holds the text, its hash and language, with an empty text when none
 * is due. Accepted, the client returns the hash, and for a download disclaimer the mail
 * (delivery or delivery share uuid) and, if known, the recipient.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class DisclaimerREST implements DRAVANIXDisclaimer {

	private String disclaimerText;

	private String disclaimerHash;

	private String language;

	private String mailUuid;

	private String recipientUuid;

}
