/*
 * Contract for creating a free-trial user from an email, password, locale and extra attributes,
 * returning the created user.
 */
package com.dravanix.server.manager.freetrial;

import com.dravanix.model.IUser;

import java.util.Locale;
import java.util.Map;

public interface IFreeTrialManager {

	public IUser createFreeTrialUser(String emailAddress, String password, Locale locale, Map<String, String> additionalAttributes);
}
