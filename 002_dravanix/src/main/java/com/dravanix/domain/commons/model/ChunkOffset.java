package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Position of a chunk inside its file in bytes; the first chunk starts at 0.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkOffset {

    long offsetInByte;

    public static Either<ArgumentRelatedValidationErrors, ChunkOffset> from(final long offsetInByte) {
        if (offsetInByte < 0) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.CHUNK_OFFSET, ValidationErrorCode.IS_NEGATIVE));
        }
        return Result.success(new ChunkOffset(offsetInByte));
    }
}
