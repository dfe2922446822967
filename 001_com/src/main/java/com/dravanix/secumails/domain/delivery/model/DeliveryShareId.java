/*
 * Identifier of a delivery share backed by a UUID, built either directly from a UUID or by parsing
 * text into a vavr Either.
 */
package com.dravanix.secumails.domain.delivery.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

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
public final class DeliveryShareId {

    @NonNull
    private final UUID id;

    public static DeliveryShareId from(UUID id) {
        return new DeliveryShareId(id);
    }

    /**
     * A parse failure becomes a failure result tagged as an invalid ID argument instead of an
     * exception: "abc" gives that failure, while a well-formed 8-4-4-4-12 hex string gives a
     * success holding the id.
     */
    public static Either<ArgumentRelatedValidationErrors, DeliveryShareId> from(String id) {
        try {
            return Result.success(from(UUID.fromString(id)));
        } catch (IllegalArgumentException illegalArgumentException) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }


}
