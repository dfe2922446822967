/*
 * Declares the Spring beans used for message localization: the base name, file suffix and default
 * language of the message property files, a pattern that reads a language code from a file name, a
 * locale-switching request interceptor, and the message source. The string beans are injected by
 * qualifier name into messageSource here and into the language resolver, so loading messages and
 * listing language files use the same base name.
 */
package com.dravanix.webui.i18n;

import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.i18n.LocaleChangeInterceptor;

@Configuration
public class I18nConfiguration {

	@Bean
	public String i18nBaseName() {
		return "classpath:META-INF/i18n/messages";
	}

	@Bean
	public String i18nResourceSuffix() {
		return ".properties";
	}

	@Bean
	public String i18nBaseResourceLanguage() {
		return "en";
	}

	@Bean
	public Pattern i18nLanguagePattern() {
		// Finds two letters between an underscore and a dot, ignoring case: messages_de.properties
		// gives de, while messages.properties has no match.
		return Pattern.compile("(?<=_)([a-z]{2})(?=\\.)", Pattern.CASE_INSENSITIVE);
	}

	@Bean
	public HandlerInterceptor localeChangeInterceptor() {
		LocaleChangeInterceptor localeChangeInterceptor = new LocaleChangeInterceptor();
		localeChangeInterceptor.setParamName("lang");
		// A lang request parameter switches the locale, and a malformed code is ignored instead of
		// raising an error.
		localeChangeInterceptor.setIgnoreInvalidLocale(true);
		return localeChangeInterceptor;
	}

	@Bean
	public ReloadableResourceBundleMessageSource messageSource(@Value("${dravanix.i18n.messagesCacheSeconds}") final Integer i18nMessagesCacheSeconds,
			@Value("${dravanix.encoding.default}") final String defaultEncoding, @Qualifier("i18nBaseName") final String i18nBaseName) {
		ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
		messageSource.setBasenames(i18nBaseName);
		// With no file for the requested locale, messages come from the base file rather than from
		// the server's own locale file.
		messageSource.setFallbackToSystemLocale(false);
		// Changed files are reloaded after this many seconds; a negative value caches them for
		// good, and zero checks on every access.
		messageSource.setCacheSeconds(i18nMessagesCacheSeconds);
		// A key with no message returns the key itself as text instead of failing.
		messageSource.setUseCodeAsDefaultMessage(true);
		messageSource.setDefaultEncoding(defaultEncoding);
		return messageSource;
	}
}
