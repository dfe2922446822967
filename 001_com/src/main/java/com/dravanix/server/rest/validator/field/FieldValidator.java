package com.dravanix.server.rest.validator.field;

import java.util.Arrays;

import org.springframework.validation.Errors;
import org.springframework.validation.SmartValidator;

public abstract class FieldValidator implements SmartValidator {

    @Override
    public boolean supports(final Class<?> clazz) {
        return true;
    }

    @Override
    public final void validate(final Object target, final Errors errors) {

        throw new UnsupportedOperationException("Usage: validate(target,errors,fieldname)");

    }

    /**
     * Override of a validator. Requested usage:
     * <pre>
     * {@code
     * ...
     * emailValidator.validate(target,errors,"user.email");
     * ...
     * }
     * </pre>
     *
     * @param target          validation target
     * @param errors          a binding error wrapper for the target
     * @param validationHints are expected to be the following
     *                        Object[0] = field name (of field value to validate) - which is the first object
     *                        Object[1..n] = further arguments passed on to the field validation
     * @throws java.lang.UnsupportedOperationException if no field name is given as first hint
     */
    @Override
    public final void validate(final Object target, final Errors errors, final Object... validationHints) {
        if (validationHints.length == 0 || !(validationHints[0] instanceof String)) {
            throw new UnsupportedOperationException("Usage: validate(target,errors,fieldname)");
        }

        validateField(target, errors, (String) validationHints[0],
                Arrays.copyOfRange(validationHints, 1, validationHints.length));
    }

    /**
     * Validates the value of the given field of the target.
     *
     * @param target         object to validate
     * @param errors         binding errors for the object
     * @param fieldName      name of the field to validate
     * @param additionalArgs optional args
     */
    protected abstract void validateField(Object target, Errors errors, String fieldName, Object... additionalArgs);
}
