/*
 * Resolves each request's locale in three steps. A locale already in the HTTP session wins.
 * Failing that, the logged-in, non-anonymous user's stored language is parsed and saved to the
 * session. Failing that, an inner AcceptHeaderLocaleResolver matches the Accept-Language header
 * against the supported languages. The security manager must be injected before the first
 * resolveLocale call that finds no session locale, because that path dereferences it.
 */
package com.dravanix.server.webui.interceptor;

import com.dravanix.model.IUser;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.util.SecurityUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Locale;

import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.servlet.i18n.AcceptHeaderLocaleResolver;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.util.WebUtils;

@Log4j2
public class CustomSessionLocaleResolver extends SessionLocaleResolver {

	@Setter
	private ISecurityManager securityManager;

	private final AcceptHeaderLocaleResolver delegatingLocaleResolver = new AcceptHeaderLocaleResolver();

	public CustomSessionLocaleResolver(String defaultLanguage, List<Locale> supportedLanguages) {

		this.setDefaultLocale(Locale.forLanguageTag(defaultLanguage));

		this.delegatingLocaleResolver.setSupportedLocales(supportedLanguages);
	}

	@Override
	public Locale resolveLocale(final HttpServletRequest request) {

		Locale locale = getLocaleFromSessionAttribute(request);

		if (locale == null) {
			// No locale found in session, check language of logged in user.
			IUser user = this.securityManager.findLoggedInUser();
			if (user != null && !SecurityUtil.isAnonymousUser(user) && StringUtils.isNotEmpty(user.getLanguage())) {

				// Load previously set locale of user and save it to session.
				String language = user.getLanguage();

				try {
					// Accepts toString-style values such as "de_CH" and throws
					// IllegalArgumentException on malformed ones, which leaves locale null so the
					// header fallback applies.
					locale = org.springframework.util.StringUtils.parseLocaleString(language);
					// Stored in the session so that later requests stop at the first step and skip
					// the user lookup.
					setLocale(request, null, locale);
				}
				catch (IllegalArgumentException e) {
					log.error("Can not set locale. Given language '{}' of user '{}' can not be parsed.", language, user.getAddress(), e);
				}
			}
		}

		// The header-derived locale is not written to the session, so it is recomputed on every
		// such request.
		if (locale == null) {
			// Determine default locale from the request headers.
			locale = this.determineDefaultLocale(request);

			log.debug("Setting default locale to '{}'", locale);
		}

		return locale;
	}

	protected Locale determineDefaultLocale(final HttpServletRequest request) {
		return this.delegatingLocaleResolver.resolveLocale(request);
	}

	protected Locale getLocaleFromSessionAttribute(final HttpServletRequest request) {
		return (Locale) WebUtils.getSessionAttribute(request, LOCALE_SESSION_ATTRIBUTE_NAME);
	}
}
