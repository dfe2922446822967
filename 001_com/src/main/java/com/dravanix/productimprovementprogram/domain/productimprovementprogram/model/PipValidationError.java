/*
 * Error that pairs a failure code with the argument-level validation details behind it; both
 * fields are required and immutable.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PipValidationError implements PipError {

    /**
     * Typed as the interface, so both domain and validation codes fit here.
     */
    @NonNull PipErrorCode reason;
    @NonNull ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static PipValidationError from(PipErrorCode reason, ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new PipValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Overload for a single failing argument: it wraps the name and code into
     * ArgumentRelatedValidationErrors, then delegates to the two-argument factory.
     */
    public static PipValidationError from(PipErrorCode reason, DefaultArgumentNameCode argumentName, ValidationErrorCode validationErrorCode) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }

}
