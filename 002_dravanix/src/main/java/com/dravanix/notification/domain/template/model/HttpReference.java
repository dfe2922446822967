/*
 * Value object whose URI can only come from the from factory. The factory parses the string and
 * returns either the reference or a validation error tagged URL_STRING.
 */
package com.dravanix.notification.domain.template.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Reference to a web-accessible resource.
 */
@Value
@RequiredArgsConstructor (access = PRIVATE)
public class HttpReference implements UrlReference {

	@NonNull
	URI uri;

	public static Either<ArgumentRelatedValidationErrors,HttpReference> from (String urlString) {
		try {
			URI uri = new URL(urlString).toURI();
			if (!Set.of("http","https").contains(uri.getScheme()) || !uri.getRawSchemeSpecificPart().startsWith("//")) {
				return Result.fail(ArgumentRelatedValidationErrors.from(TemplateArgumentNameCode.URL_STRING, ValidationErrorCode.SCHEME_IS_NOT_HTTP));
			}
			return Result.success(new HttpReference(uri));
		} catch (MalformedURLException | URISyntaxException e) {
			return Result.fail(ArgumentRelatedValidationErrors.from(TemplateArgumentNameCode.URL_STRING, ValidationErrorCode.COULD_NOT_BE_PARSED));
		}
	}
}
