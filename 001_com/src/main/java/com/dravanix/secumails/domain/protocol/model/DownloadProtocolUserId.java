/*
 * Immutable UUID-backed identifier for a user in a download protocol, built either from a UUID or
 * by parsing a string into an Either.
 */
package com.dravanix.secumails.domain.protocol.model;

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

@Value
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocolUserId {

    @NonNull
    UUID id;


    public static DownloadProtocolUserId from(UUID id) {
        return new DownloadProtocolUserId(id);
    }

    public static Either<ArgumentRelatedValidationErrors, DownloadProtocolUserId> from(String id) {
        // UUID.fromString throws IllegalArgumentException on malformed text, and that becomes a
        // failed result with an ID/INVALID error instead of an exception; a null string is not
        // caught here.
        try {
            return Result.success(from(UUID.fromString(id)));
        } catch (IllegalArgumentException e) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }

}
