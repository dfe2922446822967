/*
 * Looks up disclaimer texts from templates of type 1 by template name and language, and turns them
 * into hashes via DisclaimerUtil. Every lookup funnels into findDisclaimer, which normalizes the
 * locale and falls back to the configured default language. It returns an empty string when no
 * template exists, so hashing still gets a value. Acceptance checks go straight to the user
 * repository. Both collaborators are set through autowired setters.
 */
package com.dravanix.server.manager.disclaimer;

import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.ITemplate;
import com.dravanix.model.IUser;
import com.dravanix.server.manager.template.ITemplateManager;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.webui.util.DisclaimerUtil;

import java.util.List;
import java.util.Locale;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("disclaimerManager")
@Log4j2
public class DisclaimerManagerImpl implements IDisclaimerManager {

    private ITemplateManager templateManager;

    /**
     * Configured fallback language, used when the given locale is empty or has no template; the
     * getter returns it in lowercase.
     */
    @Value("${dravanix.disclaimer.default.language}")
    private String defaultDisclaimerLanguage;

    private IUserRepository userRepository;

    private String findDisclaimer(String templateName, String locale) {

        // Null and empty strings both take the configured default.
        if (StringUtils.isEmpty(locale)) {
            locale = defaultDisclaimerLanguage;
        }

        // Keeps the part before the last underscore and lowercases it: "de_CH" becomes "de",
        // "DE_ch_x" becomes "de_ch", and "en" has no underscore and stays "en".
        locale = StringUtils.substringBeforeLast(locale, "_").toLowerCase();

        // template type 1 is used for disclaimer templates
        List<String> availableLanguagesForDownloadDisclaimer =
                templateManager.findLanguagesByTemplateName(1, templateName);

        // A language with no template for this name falls back to the configured default, used as
        // stored, without stripping or lowercasing.
        if (!availableLanguagesForDownloadDisclaimer.contains(locale)) {
            locale = defaultDisclaimerLanguage;
        }

        // Stays empty when no template matches even in the fallback language, so callers never get
        // null.
        String disclaimer = "";
        ITemplate disclaimerTemplate =
                templateManager.findTemplateByName(1, templateName, locale);
        if (disclaimerTemplate != null) {
            disclaimer = disclaimerTemplate.getContent();
        }

        // The text is cut to 30 characters so the log does not hold whole templates.
        log.debug("Found disclaimer {} for template '{}' and locale {}",
                StringUtils.abbreviate(disclaimer, 30), templateName, locale);

        return disclaimer;
    }

    /**
     * Uses only the language part of the Locale, such as "de"; a null Locale becomes "" and so
     * reaches the default in findDisclaimer.
     */
    private String findDisclaimerByLocale(String templateName, Locale locale) {

        String language = "";
        if (locale != null) {
            language = locale.getLanguage();
        }

        return findDisclaimer(templateName, language);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findDownloadDisclaimer(String locale) {
        return findDisclaimer(DOWNLOAD_DISCLAIMER_NAME, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findDownloadDisclaimerByLocale(Locale locale) {
        return findDisclaimerByLocale(DOWNLOAD_DISCLAIMER_NAME, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findDownloadDisclaimerByDefaultLocale() {
        return findDisclaimer(DOWNLOAD_DISCLAIMER_NAME, getDefaultDisclaimerLanguage());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findLoginDisclaimer(String locale) {
        return findDisclaimer(LOGIN_DISCLAIMER_NAME, locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findLoginDisclaimerHashForUser(IUser loggedInUser) {
        // An empty or null language uses the lowercased default before the login disclaimer is
        // looked up and hashed.
        String locale = loggedInUser.getLanguage();
        if (StringUtils.isEmpty(locale)) {
            locale = getDefaultDisclaimerLanguage();
        }

        return DisclaimerUtil.createDisclaimerHash(findLoginDisclaimer(locale));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findDownloadDisclaimerHashForUser(IUser user) {

        String locale = user.getLanguage();

        // Only null takes the shortcut; an empty language still reaches the default inside
        // findDisclaimer.
        if (locale == null) {
            return findDefaultDownloadDisclaimerHash();
        } else {
            return DisclaimerUtil.createDisclaimerHash(findDownloadDisclaimer(locale));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String findDefaultDownloadDisclaimerHash() {

        return DisclaimerUtil.createDisclaimerHash(findDownloadDisclaimer(getDefaultDisclaimerLanguage()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultDisclaimerLanguage() {
        return defaultDisclaimerLanguage.toLowerCase();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasUserAcceptedDisclaimer(IUser loggedInUser, String disclaimerHash,
                                             IDisclaimerAcceptedDescriptor.DisclaimerType disclaimerType, String locale) {

        // The hash and locale are passed to the repository as given, without the normalization
        // that findDisclaimer applies.
        return userRepository.hasAcceptedDisclaimer(loggedInUser.getUsername(), disclaimerType.getValue(), disclaimerHash, locale);
    }

    public void setDefaultDisclaimerLanguage(String defaultDisclaimerLanguage) {
        this.defaultDisclaimerLanguage = defaultDisclaimerLanguage;
    }

    /**
     * Looks up the template manager bean by its qualifier name.
     */
    @Autowired
    public void setTemplateManager(@Qualifier("templateManager") ITemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    @Autowired
    public void setUserRepository(IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}
