/*
 * Email chain check that hands the format decision to ValidationUtil and records an invalid-mail
 * error on the field when it is refused.
 */
package com.dravanix.server.rest.validator.field.email;

import com.dravanix.util.ValidationUtil;

import org.springframework.validation.Errors;

public class ApacheCommonsEmailValidator implements IEmailValidator {

    @Override
    public String getIdentifier() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean validate(final String email, final String fieldName, final Errors errors) {
        if (!ValidationUtil.isEmailValid(email)) {
            errors.rejectValue(fieldName, "dravanix.error.validation.user.mail.isInvalid");
            // Returning false makes the chain stop after this error.
            return false;
        }
        return true;
    }
}
