package com.dravanix.domain.commons.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import java.util.Set;

import lombok.Getter;

/**
 * Reports rejected arguments to the API layer, together with the validation errors of each
 * argument.
 */
@Getter
public class ValidationErrorsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final transient Set<ArgumentRelatedValidationErrors> argumentRelatedValidationErrors;

    public ValidationErrorsException(final String message,
                                     final Set<ArgumentRelatedValidationErrors> argumentRelatedValidationErrors) {
        super(message);
        this.argumentRelatedValidationErrors = Set.copyOf(argumentRelatedValidationErrors);
    }

    /**
     * The message is the domain's error code.
     */
    public static ValidationErrorsException from(final String errorCode,
                                                 final ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new ValidationErrorsException(errorCode, Set.of(argumentRelatedValidationErrors));
    }
}
