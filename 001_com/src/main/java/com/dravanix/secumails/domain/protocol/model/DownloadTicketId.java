/*
 * Immutable UUID-backed identifier of the download ticket that a protocol entry refers to, built
 * from a UUID or parsed from text.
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
public class DownloadTicketId {

    @NonNull
    UUID id;


    public static DownloadTicketId from(UUID id) {
        return new DownloadTicketId(id);
    }

    public static Either<ArgumentRelatedValidationErrors, DownloadTicketId> from(String id) {
        // Malformed text makes UUID.fromString throw IllegalArgumentException, which is turned
        // into a failed Either with an ID/INVALID error; other exceptions, such as the one for
        // null, still propagate.
        try {
            return Result.success(from(UUID.fromString(id)));
        } catch (IllegalArgumentException e) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.ID, ValidationErrorCode.INVALID));
        }
    }

}
