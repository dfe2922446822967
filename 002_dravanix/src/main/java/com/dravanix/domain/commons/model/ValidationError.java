/*
 * An immutable value holding an error code plus an optional constraint name and reference.
 * Lombok's equals compares all three fields, so a set of errors treats two as one only when code,
 * name and reference all match.
 */
package com.dravanix.domain.commons.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * One reason why an argument was rejected, optionally naming the broken constraint and where it
 * is specified.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidationError {

    @NonNull
    ValidationErrorCode errorCode;
    /**
     * Null when built through the one-argument from, as is the reference.
     */
    ValidationConstraintName constraintName;
    String constraintReference;

    public static ValidationError from(final ValidationErrorCode errorCode) {
        return new ValidationError(errorCode, null, null);
    }

    public static ValidationError from(final ValidationErrorCode errorCode,
                                       final ValidationConstraintName constraintName,
                                       final String constraintReference) {
        return new ValidationError(errorCode, constraintName, constraintReference);
    }
}
