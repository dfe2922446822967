package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/**
 * Identifies a secutransfer user by the UUID of its USER row. Equal UUIDs give equal ids, so the id
 * can be used as a map key.
 */
@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserId {

    @NonNull
    UUID id;

    public static SecutransferUserId from(UUID id) {
        return new SecutransferUserId(id);
    }

    /**
     * Malformed text becomes a failed result with an ID/INVALID error instead of an exception.
     */
    public static Either<ArgumentRelatedValidationErrors, SecutransferUserId> from(String id) {
        if (id == null) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
        try {
            return Result.success(from(UUID.fromString(id)));
        } catch (IllegalArgumentException e) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }
}
