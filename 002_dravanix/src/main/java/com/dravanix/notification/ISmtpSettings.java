package com.dravanix.notification;

import java.io.Serializable;

/**
 * Settings for an SMTP server.
 */
public interface ISmtpSettings extends Serializable {

	// Getter-/-Setter-Methods

	/**
	 * Returns the charset used to encode email header, recipient/sender addresses, body, attachments, etc.
	 *
	 * @return String charset as IANA name, or null
	 */
	String getCharset();

	/**
	 * Sets the charset used to encode email header, recipient/sender addresses, body, attachments, etc.
	 *
	 * @param charset as IANA name
	 */
	void setCharset(String charset);

	/**
	 * @return host attribute SMTP-server
	 */
	String getHostName();

	/**
	 * @param host attribute SMTP-server
	 */
	void setHostName(final String host);

	/**
	 * @return password attribute SMTP-sending e-mail account
	 */
	String getSmtpPassword();

	/**
	 * @param smtpPassword attribute SMTP-server
	 */
	void setSmtpPassword(final String smtpPassword);

	/**
	 * @return port attribute SMTP-server
	 */
	int getSmtpPort();

	/**
	 * @param smtpPort port attribute SMTP-server
	 */
	void setSmtpPort(final int smtpPort);

	/**
	 * @return name attribute SMTP-sending e-mail account
	 */
	String getSmtpUsername();

	/**
	 * @param smtpUsername attribute SMTP-username
	 */
	void setSmtpUsername(final String smtpUsername);

	/**
	 * SSL and TLS are kept as two independent flags; this interface ties them neither to each
	 * other nor to the port from getSmtpPort.
	 */
	boolean isUseSSL();

	void setUseSSL(final boolean useSSLValue);

	/**
	 * Read separately from isUseSSL, so callers must check both to know the connection mode.
	 */
	boolean isUseTLS();

	void setUseTLS(final boolean useTLSValue);
}
