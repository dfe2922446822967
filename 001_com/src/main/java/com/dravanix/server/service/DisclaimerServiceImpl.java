/*
 * Serves disclaimer texts to callers holding the anonymous role by passing each request straight
 * to the disclaimer manager. The download disclaimer is looked up by a Locale or by the default
 * locale, and the login disclaimer by a locale string. The manager arrives through the constructor
 * that Lombok's @AllArgsConstructor generates for the single field, and the setter carries
 * denyAll.
 */
package com.dravanix.server.service;

import com.dravanix.server.manager.disclaimer.IDisclaimerManager;
import com.dravanix.service.IDisclaimerService;

import java.util.Locale;

import lombok.AllArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Component;

/**
 * Implementation of Disclaimer service.<br>
 */
@Component("disclaimerService")
@AllArgsConstructor
public class DisclaimerServiceImpl extends BaseService implements IDisclaimerService {

	/**
	 * Disclaimer manager to retrieve disclaimer data.
	 */
	private IDisclaimerManager disclaimerManager;

	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public String findDownloadDisclaimerByLocale(Locale locale) {
		return disclaimerManager.findDownloadDisclaimerByLocale(locale);
	}

	/**
	 * The locale arrives here as a String rather than a Locale, and is passed on unparsed.
	 */
	@Override
	@PreAuthorize("hasRole('ROLE_ANONYMOUS')")
	public String findLoginDisclaimer(String locale) {
		return disclaimerManager.findLoginDisclaimer(locale);
	}

    @Override
    @PreAuthorize("hasRole('ROLE_ANONYMOUS')")
    public String findDownloadDisclaimerByDefaultLocale() {
        return disclaimerManager.findDownloadDisclaimerByDefaultLocale();
    }

	/**
	 * @param disclaimerManager
	 *            the disclaimerManager to set.
	 */
	@PreAuthorize("denyAll")
	public void setDisclaimerManager(IDisclaimerManager disclaimerManager) {

		this.disclaimerManager = disclaimerManager;
	}
}
