package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Size of a whole file in bytes; an empty file has size 0, a negative size is rejected.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSize {

    long sizeInByte;

    public static Either<ArgumentRelatedValidationErrors, FileSize> from(final long sizeInByte) {
        if (sizeInByte < 0) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.FILE_SIZE, ValidationErrorCode.IS_NEGATIVE));
        }
        return Result.success(new FileSize(sizeInByte));
    }
}
