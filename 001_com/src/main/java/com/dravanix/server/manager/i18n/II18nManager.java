/*
 * Contract for looking up a localized message by code for the logged-in user.
 */
package com.dravanix.server.manager.i18n;

public interface II18nManager {

	public String getMessageByMessageCodeForLoggedInUser(String messageCode);
}
