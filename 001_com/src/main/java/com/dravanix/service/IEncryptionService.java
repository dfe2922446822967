package com.dravanix.service;

/**
 * Takes an address string rather than a user object.
 */
public interface IEncryptionService extends IService {

	/**
	 * Checks if the given address is an "E2E-enabled" user.
	 */
	boolean isE2eAccount(String address);

}
