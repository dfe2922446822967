/*
 * First email chain check: it refuses a missing value so that the format checks after it do not
 * run on it.
 */
package com.dravanix.server.rest.validator.field.email;

import org.apache.commons.lang3.StringUtils;
import org.springframework.validation.Errors;

public class EmptyEmailValidator implements IEmailValidator {

    @Override
    public String getIdentifier() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean validate(final String email, final String fieldName, final Errors errors) {

        // Null and the empty string both count as missing; a string of spaces passes this check.
        if (StringUtils.isEmpty(email)) {

            errors.rejectValue(fieldName, "dravanix.error.validation.user.mail.isEmpty");
            return false;
        }
        return true;
    }
}
