/*
 * Declares listing available language codes and checking whether one is supported.
 */
package com.dravanix.webui.i18n;

import java.util.Set;

public interface II18nLanguageResolver {

	String ID = "i18nLanguageResolver";

	Set<String> resolveAvailableLanguages();

	boolean isLanguageSupported(String language);
}
