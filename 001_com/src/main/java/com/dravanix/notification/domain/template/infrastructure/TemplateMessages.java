/*
 * Looks up localized template text: enum keys are unwrapped to strings, joined as prefix.key,
 * resolved through the injected message source for the locale, and, in getMessage, wrapped as a
 * TextField.
 */
package com.dravanix.notification.domain.template.infrastructure;

import com.dravanix.notification.domain.template.model.TextField;

import java.util.Locale;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TemplateMessages {
	private final NotificationMessageSource notificationMessageSource;

	public String getRawMessage(Locale language, TemplateMessageKey prefix, TemplateMessageKey key, Object... params) {
		return getRawMessage(language, prefix.getValue(), key.getValue(), params);
	}

	public String getRawMessage(Locale language, String prefix, String key, Object... params) {
		// For prefix "button" and key "label" the code looked up is "button.label"; params and
		// locale are passed through unchanged.
		return notificationMessageSource.getMessage(prefix + "." + key, params, language);
	}

	public TextField getMessage(Locale language, TemplateMessageKey propertyPrefix, TemplateMessageKey messageProperty,
			Object... params) {
		return TextField.from(getRawMessage(language, propertyPrefix, messageProperty, params));
	}
}
