/*
 * Error for rejected input that pairs a reason code with the per-argument validation errors behind
 * it. Both fields are @NonNull, so passing null for either makes construction throw.
 */
package com.dravanix.secumails.domain.deliveryactivity.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DeliveryActivityValidationError implements DeliveryActivityError {
    @NonNull
    DeliveryActivityErrorCode reason;

    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    public static DeliveryActivityValidationError from(DeliveryActivityErrorCode reason,
                                                       ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new DeliveryActivityValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for a single failing argument. It wraps one argument name and one code through
     * ArgumentRelatedValidationErrors.from, then delegates to the other from, so the reason still
     * goes through the same null check.
     */
    public static DeliveryActivityValidationError from(DeliveryActivityErrorCode reason,
                                                       DefaultArgumentNameCode argumentName,
                                                       ValidationErrorCode validationErrorCode) {
        return from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }
}
