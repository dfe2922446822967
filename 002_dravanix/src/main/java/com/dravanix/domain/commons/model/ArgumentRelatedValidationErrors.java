/*
 * Pairs one argument name with the set of errors found for it. Lombok makes it immutable and keeps
 * the constructor private, so the two from factories are the only way to build one. Both factories
 * store an unmodifiable set, so duplicate errors collapse into one.
 */
package com.dravanix.domain.commons.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * All validation errors found for one argument.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ArgumentRelatedValidationErrors {

    @NonNull
    ArgumentNameCode argumentName;
    @NonNull
    Set<ValidationError> validationErrors;

    public static ArgumentRelatedValidationErrors from(final ArgumentNameCode argumentName,
                                                       final Collection<ValidationError> validationErrors) {
        return new ArgumentRelatedValidationErrors(argumentName, Set.copyOf(validationErrors));
    }

    /**
     * Each code becomes an error with no constraint name or reference. The same code given twice
     * gives one error, and no codes gives an empty set.
     */
    public static ArgumentRelatedValidationErrors from(final ArgumentNameCode argumentName,
                                                       final ValidationErrorCode... validationErrorCodes) {
        return new ArgumentRelatedValidationErrors(argumentName, Arrays.stream(validationErrorCodes)
                .map(ValidationError::from)
                .collect(Collectors.toUnmodifiableSet()));
    }
}
