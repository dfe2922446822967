/*
 * Manages string-identified process tickets: reading attributes and the last step, checking type
 * and expiry, advancing steps with comma-separated properties, deleting them, and creating sign-up
 * tickets for an email address.
 */
package com.dravanix.service;

public interface IProcessService {

	String getProcessAttribute(String key, String attribute);

	String getLastStep(String processTicket);

	boolean isPasswordResetProcess(String processTicket);

	boolean isProcessExpired(String processTicket);

	void deleteProcessTicket(String processTicket);

	String nextProcessStep(String processTicket, String storePropertiesComaSeparated);

	String createShareSignUpProcessTicket(String emailAddress);

	String createDownloadSignUpProcessTicket(String emailAddress);

	String createDownloadSignUpAndSecuPassActivationProcessTicket(String emailAddress);

	void finishProcessTicketsOfTypeForUser(String type, String emailAddress);

}
