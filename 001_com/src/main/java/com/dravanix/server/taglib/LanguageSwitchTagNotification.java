/*
 * Variant of the language picker that writes only option elements, with no form, select or hidden
 * inputs, so the surrounding markup has to come from the page. Each option's label is a localized
 * text fetched from the messageSource bean in the response locale. The preselected language is
 * taken from the userLanguage tag attribute, then from the configured e-mail template language,
 * then English. The response locale is not used for this choice.
 */
package com.dravanix.server.taglib;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.util.LocaleUtil;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.MessageSource;
import org.springframework.web.context.WebApplicationContext;

/**
 * Taglib which generates language selection elements for notifications.
 */
public class LanguageSwitchTagNotification extends LanguageSwitchTag {

    private static final long serialVersionUID = -6292617180226086121L;

    /**
     * Set from the JSP tag attribute. Null or empty means the user has no language preference.
     */
    @Setter
    @Getter
    private String userLanguage;

    @Override
    public int doStartTag() throws JspException {

        try {
            Set<String> languages = getSupportedLanguages();
            JspWriter out = pageContext.getOut();
            String currentLang = getSelectedLanguage();

            // Unlike the parent, there is no fallback here. If the resolved language is not in the
            // supported set, no option is selected.
            for (String lang : languages) {
                boolean selected = lang.equals(currentLang);
                // The label comes from the message key "dravanix.i18n." plus the code, for example
                // "dravanix.i18n.de" for "de", resolved in the response locale.
                out.write("<option value='" + lang + "' " + (selected ? "selected='selected'" : "") + ">" + getLanguageProperty("dravanix.i18n." + lang) + "</option>");
            }
        } catch (IOException e) {
            throw new JspException(e);
        }

        return SKIP_BODY;
    }

    /**
     * The argument is a full message key, not a language code. It is resolved with no arguments,
     * and this MessageSource overload throws NoSuchMessageException when the key has no message.
     */
    private String getLanguageProperty(String lang) {
        WebApplicationContext appContext = getWebApplicationContext();
        MessageSource localizedTexts = (MessageSource) appContext.getBean("messageSource");
        return localizedTexts.getMessage(lang, null, pageContext.getResponse().getLocale());
    }

    /**
     * @return The user's language, else the configured e-mail template language, else English.
     */
    @Override
    protected String getSelectedLanguage() {
        // The configuration is read on every call. For example, an empty userLanguage together
        // with an empty configured value leads to LocaleUtil.getLocale("en").
        String mailTemplateLanguage = (String) ((IConfigManager) getWebApplicationContext().getBean("configManager")).findValue("dravanix.notification.template.email.language");
        Locale locale;
        if (userLanguage == null || StringUtils.isEmpty(userLanguage)) {
            locale = StringUtils.isEmpty(mailTemplateLanguage) ? LocaleUtil.getLocale("en") : LocaleUtil.getLocale(mailTemplateLanguage);
        }else{
            locale = LocaleUtil.getLocale(userLanguage);
        }
        return locale.getLanguage();
    }

}
