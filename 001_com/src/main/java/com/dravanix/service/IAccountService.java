package com.dravanix.service;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.exception.AuthenticationException;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IUser;

/**
 * Account operations that work on the currently logged-in user.
 */
public interface IAccountService extends IService {

	boolean checkPasswordOfLoggedInUser(String password);

	IUser findLoggedInUser();

	String getLoggedInUsername();

	public String getPasswordRegex();

	public String getSecuPassRegex();

	boolean isForcedToSetNewPassword(IUser user);

	void refreshAuthoritiesForLoggedInUser();

	void refreshRolesForLoggedInUser();

	/**
	 * Both exceptions are checked, so callers handle a failed authentication separately from a key
	 * pair that cannot be changed.
	 */
	void registerKeyPairForLoggedInUser(KeyPairDTO userKeyPair) throws AuthenticationException, CannotChangeKeyPairException;

	/**
	 * Update the secuPass version of the logged in user with the given version.
	 *
	 * @param secuPassVersion
	 *            Version to set for user
	 * @throws CannotChangeKeyPairException
	 *             when the key pair of the user can not be changed
	 */
	void updateSecuPassVersionOfLoggedInUser(String secuPassVersion) throws CannotChangeKeyPairException;

}
