/*
 * Value object for a mailto URI, built only through the from factory. The factory parses the
 * string, checks the scheme and then the address, and returns either the reference or the first
 * validation error, tagged URL_STRING.
 */
package com.dravanix.notification.domain.template.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.util.ValidationUtil;

import io.vavr.control.Either;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor (access = PRIVATE)
public class MailtoReference implements UrlReference {

	@NonNull
	URI uri;

	public static Either<ArgumentRelatedValidationErrors,MailtoReference> from (String urlString) {
		try {
			URI uri = new URL(urlString).toURI();
			if (!"mailto".equals(uri.getScheme())) {
				return Result.fail(ArgumentRelatedValidationErrors.from(TemplateArgumentNameCode.URL_STRING, ValidationErrorCode.SCHEME_IS_NOT_MAILTO));
			}
			if (!ValidationUtil.isEmailValid(uri.getRawSchemeSpecificPart())) {
				return Result.fail(ArgumentRelatedValidationErrors.from(TemplateArgumentNameCode.URL_STRING, ValidationErrorCode.MAILTO_WITH_INVALID_EMAIL_ADDRESS));
			}
			return Result.success(new MailtoReference(uri));
		} catch (MalformedURLException | URISyntaxException e) {
			// Reached when new URL rejects the syntax or toURI rejects characters a URI forbids.
			return Result.fail(ArgumentRelatedValidationErrors.from(TemplateArgumentNameCode.URL_STRING, ValidationErrorCode.COULD_NOT_BE_PARSED));
		}
	}
}
