/*
 * Wraps a Spring reloadable resource bundle over the notification i18n files and resolves message
 * keys, taking the default locale from the config manager adapter. The main constructor reads
 * cache time and encoding from config once; the other constructor fixes them.
 */
package com.dravanix.notification.domain.template.infrastructure;

import java.util.Locale;

import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class NotificationMessageSource {
	public static final String DEFAULT_RESOURCE_BUNDLE_PATH =
			"classpath:/META-INF/i18n/notification";

	private final ReloadableResourceBundleMessageSource resourceBundle;
	private final ConfigManagerAdapter configManagerAdapter;

	public NotificationMessageSource(ConfigManagerAdapter configManagerAdapter,
			boolean test) {
		ReloadableResourceBundleMessageSource res =
				new ReloadableResourceBundleMessageSource();
		res.setBasenames(DEFAULT_RESOURCE_BUNDLE_PATH);
		res.setFallbackToSystemLocale(false);
		// The boolean is not read. A negative cache time makes Spring load each bundle once and
		// never reload it.
		res.setCacheSeconds(-1);
		// A missing key resolves to the key itself instead of throwing.
		res.setUseCodeAsDefaultMessage(true);
		res.setDefaultEncoding("UTF-8");

		this.resourceBundle = res;
		this.configManagerAdapter = configManagerAdapter;
	}

	public NotificationMessageSource(ConfigManagerAdapter configManagerAdapter) {
		ReloadableResourceBundleMessageSource res =
				new ReloadableResourceBundleMessageSource();
		res.setBasenames(DEFAULT_RESOURCE_BUNDLE_PATH);
		res.setFallbackToSystemLocale(false);
		Integer cacheInSeconds = configManagerAdapter.getI18nMessagesCacheSeconds();
		res.setCacheSeconds(cacheInSeconds);
		res.setUseCodeAsDefaultMessage(true);
		res.setDefaultEncoding(configManagerAdapter.getDefaultEncoding());

		this.resourceBundle = res;
		this.configManagerAdapter = configManagerAdapter;
	}

	public String getMessage(String originKey, Object[] args, Locale locale) {
		// The default locale is reset on each lookup, so a change to the configured language
		// applies without a restart. Because fallback to the system locale is off, this is the
		// locale used when the requested one has no bundle.
		resourceBundle.setDefaultLocale(getDefaultLocale());
		return resourceBundle.getMessage(originKey, args, locale);
	}

	private Locale getDefaultLocale() {
		Locale defaultLocale = configManagerAdapter.getDefaultLanguage();
		return defaultLocale == null ? Locale.ENGLISH : defaultLocale;
	}

}
