package com.dravanix.notification;

import java.util.Map;
import java.util.Set;

/**
 * An outgoing mail whose delivery progress is kept per address: successes are recorded one by one,
 * and pending addresses are reported separately.
 */
public interface IEmail {

	// --Getter-/-Setter-Methods------------------------------------------------

	void addSentSuccessAddress(final String sentSuccessMailAddress);

	Set<String> getBccAddresses();

	String getBody();

	String getFromAddress();

	String getFromName();

	Set<String> getNotYetSentAddresses();

	/**
	 * Additional SMTP Server Settings (SMTP-Username, etc.). If not specified, the default settings are used.
	 *
	 * @return SMTP Settings or null, if default settings should be used
	 */
	ISmtpSettings getSmtpSettings();

	String getSubject();

	String getToAddress();

	Map<String, String> getHeader();

	/**
	 * Returns the envelope address (reverse path) that overrides the default sender identity.
	 *
	 * @return the envelope address, or null
	 */
	String getEnvelopeAddress();
}
