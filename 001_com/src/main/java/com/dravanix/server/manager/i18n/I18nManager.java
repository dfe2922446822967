/*
 * Resolves message codes through the injected Spring MessageSource, using a locale derived from
 * the logged-in user's language. When no user is logged in, a null language is passed to
 * LocaleUtil, which then chooses the locale.
 */
package com.dravanix.server.manager.i18n;

import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.LocaleUtil;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component(value = "i18nManager")
public class I18nManager implements II18nManager {

	private MessageSource messageSource;

	protected Locale getLocaleForLoggedInUser() {
		String language = null;			
		IUser user = getLoggedInUser();
		if (user != null) {
			language = user.getLanguage();
		}
		return LocaleUtil.getLocalByLanguage(language);
	}

	/**
	 * This protected hook lets subclasses supply the user instead of the static
	 * AuthenticationHelper lookup.
	 */
	protected IUser getLoggedInUser() {
		return AuthenticationHelper.getLoggedInUser();
	}

	@Override
	public String getMessageByMessageCodeForLoggedInUser(String messageCode) {
		// The message arguments are null, so no arguments are substituted into the message. An
		// unknown code makes MessageSource throw NoSuchMessageException.
		return getMessageByMessageCodeForLoggedInUserWithArguments(messageCode, null);
	}

	private String getMessageByMessageCodeForLoggedInUserWithArguments(String messageCode, Object[] arguments) {
		return getMessage(messageCode, arguments, getLocaleForLoggedInUser());
	}

	private String getMessage(String messageCode, Object[] arguments, Locale locale) {
		return messageSource.getMessage(messageCode, arguments, locale);
	}

	@Autowired
	public void setMessageSource(@Qualifier("messageSource") MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
