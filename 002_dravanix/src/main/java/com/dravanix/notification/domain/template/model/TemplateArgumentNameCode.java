/*
 * Argument name codes, each paired with a dotted string key, used to tag template validation
 * errors.
 */
package com.dravanix.notification.domain.template.model;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
enum TemplateArgumentNameCode implements ArgumentNameCode {
	URL_STRING("url.string"),
	COLOR_CODE("color.code");

	private final String nameCode;
}
