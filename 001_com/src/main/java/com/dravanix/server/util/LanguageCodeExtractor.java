package com.dravanix.server.util;

import com.dravanix.model.IUser;
import com.dravanix.server.security.AuthenticationHelper;
import com.dravanix.util.SecurityUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

@Component
public class LanguageCodeExtractor {

    /**
     * The locale chosen in the session takes precedence. The request locale is only used when the
     * session holds none.
     */
    public String getIso6391LangaugeCodeByRequest(final HttpServletRequest request) {
        String iso6391LanguageCode = getIso6391LanguageCodeByLocaleSessionAttribute(request);
        if(StringUtils.isEmpty(iso6391LanguageCode)) {
            iso6391LanguageCode = getIso6391LanguageCodeByRequestLocale(request);
        }
        return iso6391LanguageCode;
    }

    /**
     * The ISO-639-1 language code (2 letters) from a request.
     *
     * @param request the http request to extract the information.
     *
     * @return the ISO-639-1 language code (2 letters) from a request.
     */
    public String getIso6391LanguageCodeByRequestLocale(final HttpServletRequest request) {
        // Servlet containers return the server default locale when the client sends no
        // Accept-Language header.
        return request.getLocale().getLanguage();
    }

    /**
     * The ISO-639-1 language code (2 letters) from a request locale session attribute.<br>
     * This method return an empty String if the locale has not been set.
     *
     * @param request the http request to extract the information.
     *
     * @return the ISO-639-1 language code (2 letters) from a request.
     */
    public String getIso6391LanguageCodeByLocaleSessionAttribute(final HttpServletRequest request) {
        String language = "";
        // set to false, otherwise we create a session in anonymous context when set to true
        final HttpSession session = request.getSession(false);
        if (session != null) {
            // Assumes that whatever is stored under this attribute is a Locale. Any other type
            // throws ClassCastException.
            final Locale locale = (Locale) session.getAttribute(getLocaleSessionAttributeName());
            if (locale != null) {
                language = locale.getLanguage();
            }
        }
        return language;
    }

    /**
     * Precedence is session locale, then the logged-in non-anonymous user's language, then the
     * request locale. A user's language is returned as is, even when null or empty.
     */
    public String getPreferredIso6391LanguageCode(final HttpServletRequest request) {
        String iso6391LanguageCode = getIso6391LanguageCodeByLocaleSessionAttribute(request);
        if(StringUtils.isEmpty(iso6391LanguageCode)) {
            IUser user = AuthenticationHelper.getLoggedInUser();
            if (user != null && !SecurityUtil.isAnonymousUser(user)) {
                iso6391LanguageCode = user.getLanguage();
            }
            else {
                iso6391LanguageCode = getIso6391LanguageCodeByRequestLocale(request);
            }
        }
        return iso6391LanguageCode;
    }

    public String getLocaleSessionAttributeName() {
        // Uses Spring's attribute name, so this class reads the locale that SessionLocaleResolver
        // stores.
        return SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME;
    }

}
