/*
 * Immutable dataroom error that pairs a reason code with the per-argument validation failures,
 * compared by both values. Instances come only from the two from factories.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public final class DataroomValidationError implements DataroomError {

    @NonNull
    private final DataroomValidationErrorCode reason;
    @NonNull
    private final ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    /**
     * Both arguments must be non-null, because the Lombok null checks on the fields throw
     * otherwise.
     */
    public static DataroomValidationError from(final DataroomValidationErrorCode reason,
                                               final ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new DataroomValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for a single failed argument.
     */
    public static DataroomValidationError from(final DataroomValidationErrorCode reason,
                                               final DefaultArgumentNameCode argumentName,
                                               final ValidationErrorCode validationErrorCode) {
        // Wraps the single argument name and code into ArgumentRelatedValidationErrors, then
        // delegates to the two-argument factory.
        return DataroomValidationError.from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }

}
