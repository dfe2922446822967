package com.dravanix.model.rest;

/**
 * Completes the registration of an automatically generated user: its address, the new password,
 * the user's language and, if the user must pass two-factor authentication, the DAR code sent by
 * SMS.
 */
public interface DRAVANIXSignUp extends DRAVANIXAddress {

	public String getPassword();

	public String getDarCode();

	public String getLanguage();

}
