/*
 * Immutable holder of the program-enabled flag.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PipEnabled {

    @NonNull Boolean pipEnabled;

    /**
     * Always returns a success because no boolean is rejected; the boxed primitive can never trip
     * the null check.
     */
    public static Either<ArgumentRelatedValidationErrors, PipEnabled> from(boolean pipEnabled) {
        return Result.success(new PipEnabled(pipEnabled));
    }

}
