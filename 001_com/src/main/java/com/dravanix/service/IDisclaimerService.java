/*
 * Supplies download disclaimer text by locale or default locale, and login disclaimer text by
 * address.
 */
package com.dravanix.service;

import java.util.Locale;

public interface IDisclaimerService extends IService {
	String findDownloadDisclaimerByLocale(Locale locale);
	String findDownloadDisclaimerByDefaultLocale();
	String findLoginDisclaimer(String address);
}
