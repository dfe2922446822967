/*
 * Delivery failure for input that failed validation, pairing an error code with per-argument
 * details so callers can report which argument was wrong and why.
 */
package com.dravanix.secumails.domain.delivery.model;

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
public final class DeliveryValidationError implements DeliveryError {

    @NonNull
    private final DeliveryErrorCode reason;
    @NonNull
    private final ArgumentRelatedValidationErrors argumentRelatedValidationErrors;

    /**
     * Takes an already built set of argument errors; both parameters are required, and a null
     * throws NullPointerException.
     */
    public static DeliveryValidationError from(final DeliveryErrorCode reason,
                                               final ArgumentRelatedValidationErrors argumentRelatedValidationErrors) {
        return new DeliveryValidationError(reason, argumentRelatedValidationErrors);
    }

    /**
     * Shortcut for one failing argument: wraps the name and code in
     * ArgumentRelatedValidationErrors, then delegates to the two-argument from, e.g.
     * (DELIVERY_SHARE_ID_IS_NOT_VALID, ID, INVALID).
     */
    public static DeliveryValidationError from(final DeliveryErrorCode reason,
                                               final DefaultArgumentNameCode argumentName,
                                               final ValidationErrorCode validationErrorCode) {
        return DeliveryValidationError.from(reason, ArgumentRelatedValidationErrors.from(argumentName, validationErrorCode));
    }

}
