/*
 * Works out which languages the application offers by listing the message property files and
 * reading a language code from each file name. The base name, suffix, default language and pattern
 * arrive through qualified setters from the configuration beans. The set is computed on first use
 * and then kept for the life of the component.
 */
package com.dravanix.webui.i18n;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
@Log4j2
public class I18nLanguageResolver implements II18nLanguageResolver {

	private String i18nBaseName;
	private String i18nResourceSuffix;
	private String i18nBaseResourceLanguage;
	private Pattern i18nLanguagePattern;
	private ApplicationContext applicationContext;
	/**
	 * Null until the first resolveAvailableLanguages call, then an unmodifiable set of lowercase
	 * codes.
	 */
	private Set<String> availableLanguages;

	@Override
	public Set<String> resolveAvailableLanguages() {
		if (availableLanguages == null) {
			// A file name with no code counts as the base language, so messages.properties and
			// messages_de.properties give {en, de}; duplicate codes collapse in the set.
			availableLanguages = getI18nResourceNames().map(i18nLanguagePattern::matcher).map(matcher -> matcher.find() ? matcher.group(1) : i18nBaseResourceLanguage)
					.map(s -> s.toLowerCase(Locale.ENGLISH)).collect(Collectors.toUnmodifiableSet());
		}
		return availableLanguages;
	}

	@Override
	public boolean isLanguageSupported(final String language) {
		if (language == null) {
			return false;
		}
		// Lowercased so that DE matches the stored de; null is rejected above.
		return resolveAvailableLanguages().contains(language.toLowerCase());
	}

	private Stream<String> getI18nResourceNames() {
		try {
			// With the default beans this becomes classpath:META-INF/i18n/messages*.properties,
			// matching files that start with the base name and end with the suffix.
			String resourcePattern = "%s*%s".formatted(i18nBaseName, i18nResourceSuffix);
			return Arrays.stream(applicationContext.getResources(resourcePattern)).map(Resource::getFilename);
		} catch (IOException e) {
			log.error("Cannot load i18n files", e);
			// The empty stream yields an empty, non-null set that is cached, so afterwards no
			// language is reported as supported.
			return Stream.empty();
		}
	}

	@Autowired
	public void setApplicationContext(final ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Autowired
	public void setI18nBaseName(@Qualifier("i18nBaseName") final String i18nBaseName) {
		this.i18nBaseName = i18nBaseName;
	}

	@Autowired
	public void setI18nBaseResourceLanguage(@Qualifier("i18nBaseResourceLanguage") final String i18nBaseResourceLanguage) {
		this.i18nBaseResourceLanguage = i18nBaseResourceLanguage;
	}

	@Autowired
	public void setI18nLanguagePattern(@Qualifier("i18nLanguagePattern") final Pattern i18nLanguagePattern) {
		this.i18nLanguagePattern = i18nLanguagePattern;
	}

	@Autowired
	public void setI18nResourceSuffix(@Qualifier("i18nResourceSuffix") final String i18nResourceSuffix) {
		this.i18nResourceSuffix = i18nResourceSuffix;
	}
}
