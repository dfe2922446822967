/*
 * Contract for one email check: it returns false after recording its own error on the field.
 */
package com.dravanix.server.rest.validator.field.email;

import org.springframework.validation.Errors;

public interface IEmailValidator {

    String getIdentifier();

    boolean validate(final String email, final String fieldName, final Errors errors);
}
