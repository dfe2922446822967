/*
 * Runs a fixed, ordered list of email checks against one field of the bound object and stops at
 * the first check that refuses the value. Each check adds exactly one error to Errors when it
 * returns false, so a call adds at most one email error.
 */
package com.dravanix.server.rest.validator.field.email;

import com.dravanix.server.rest.validator.field.FieldValidator;

import java.util.List;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;

@Log4j2
@Component
public class EmailValidatorChain extends FieldValidator {

    /**
     * Order matters: the empty check runs first, so the later checks never see a null or empty
     * value.
     */
    private final List<IEmailValidator> validators = Stream
            .of(
                    new EmptyEmailValidator(),
                    new ApacheCommonsEmailValidator(),
                    new EximEmailValidator()
            )
            .toList();

    @Override
    protected void validateField(final Object target, final Errors errors, final String fieldName,
            final Object... additionalArgs) {

        String fieldValue = (String) errors.getFieldValue(fieldName);
        for (IEmailValidator validator : validators) {
            if (!validator.validate(fieldValue, fieldName, errors)) {
                log.debug("Found invalid email {} [Declined by {}]", fieldValue, validator.getIdentifier());
                break;
            }

        }

    }
}
