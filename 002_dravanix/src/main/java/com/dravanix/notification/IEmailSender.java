package com.dravanix.notification;

/**
 * The sender carries its own SMTP settings, next to the per-email settings that IEmail may supply.
 */
public interface IEmailSender extends ISmtpSettings {

	// --Getter-/-Setter-Methods------------------------------------------------

	boolean isEnabled();

	// --Methods----------------------------------------------------------------

	/**
	 * Sends an email via SMTP protocol
	 * 
	 * @param email
	 * @throws EmailException
	 */
	void sendEmail(final IEmail email) throws EmailException;
}
