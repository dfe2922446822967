package com.dravanix.server.manager.disclaimer;

import com.dravanix.model.IDisclaimerAcceptedDescriptor;
import com.dravanix.model.IUser;
import com.dravanix.service.IDisclaimerService;

/**
 * Serves for the handling of disclaimer's related templates.
 */
public interface IDisclaimerManager extends IDisclaimerService {

    /**
     * The name of the download disclaimer template.
     */
    String DOWNLOAD_DISCLAIMER_NAME = "DownloadDisclaimer";

    /**
     * The name of the login disclaimer template.
     */
    String LOGIN_DISCLAIMER_NAME = "LoginDisclaimer";

    /**
     * Returns the default language to be used for disclaimers.
     *
     * @return the configured default language in lowercase
     */
    String getDefaultDisclaimerLanguage();

    /**
     * Retrieves a download disclaimer template, if available, for a given language or the default
     * language. If there is no disclaimer for the given parameters or default parameters, an empty
     * string will be returned.
     *
     * @param locale the locale or language for the disclaimer.
     * @return the disclaimer template for the specified locale, the default locale or an empty string.
     */
    String findDownloadDisclaimer(String locale);

    /**
     * Retrieves the disclaimer for the default language.
     *
     * @return the disclaimer on default language, or an empty string if there isn't one.
     */
    @Override
    String findDownloadDisclaimerByDefaultLocale();

    /**
     * Retrieves the hash of the login disclaimer template, if available, for a given user.
     * If there is no disclaimer for the given parameters or default parameters,
     * as {@link #findLoginDisclaimer(String) findLoginDisclaimer} will return
     * an empty disclaimer, the returned hash will represent the hash of an empty disclaimer.
     *
     * @param loggedInUser the user whose login disclaimer has to be retrieved.
     * @return the hash of the login disclaimer for the user's language or the default language,
     *         or the hash of an empty disclaimer.
     */
    String findLoginDisclaimerHashForUser(IUser loggedInUser);

    /**
     * Retrieves the hash of the download disclaimer template available for
     * a given user on his locale.
     * If there is no disclaimer for the given parameters or default parameters,
     * as {@link #findDownloadDisclaimer(String) findDownloadDisclaimer} will
     * return an empty disclaimer, the
     * returned hash will represent the hash of an empty disclaimer.
     *
     * @param user the registered user.
     * @return the disclaimer hash
     */
    String findDownloadDisclaimerHashForUser(IUser user);

    /**
     * Retrieves the disclaimer hash for the default disclaimer.
     *
     * @return the disclaimer hash
     */
    String findDefaultDownloadDisclaimerHash();

    /**
     * Checks whether the user has already accepted
     * the associated disclaimer.
     *
     * @param user           the user to be checked.
     * @param disclaimerHash the disclaimer hash
     * @param type           the type of disclaimer to be checked.
     * @param locale         the locale for which the disclaimer hash is to be checked.
     * @return {@code true} if for the user a disclaimer with the given
     *         hash and locale was already accepted, {@code false} otherwise.
     */
    boolean hasUserAcceptedDisclaimer(IUser user, String disclaimerHash,
                                      IDisclaimerAcceptedDescriptor.DisclaimerType type, String locale);
}
