package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * Size of one chunk of a file in bytes. A file is cut into chunks of {@link #MAX_CHUNK_SIZE_IN_BYTE};
 * only the last chunk may be smaller.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChunkSize {

    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    public static final long MAX_CHUNK_SIZE_IN_BYTE = 100L * 1024L * 1024L;

    long sizeInByte;

    public static Either<ArgumentRelatedValidationErrors, ChunkSize> from(final long sizeInByte) {
        if (sizeInByte <= 0) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DefaultArgumentNameCode.CHUNK_SIZE, ValidationErrorCode.IS_NOT_POSITIVE));
        }
        return Result.success(new ChunkSize(sizeInByte));
    }

    /**
     * The sizes of the chunks of a file in offset order. A file of 250 MiB gives 100, 100 and 50
     * MiB; an empty file gives no chunk.
     */
    public static List<ChunkSize> calculateChunkSizesForFileSize(final FileSize fileSize) {
        final List<ChunkSize> chunkSizes = new ArrayList<>();
        long remaining = fileSize.getSizeInByte();
        while (remaining > 0) {
            final long size = Math.min(remaining, MAX_CHUNK_SIZE_IN_BYTE);
            chunkSizes.add(new ChunkSize(size));
            remaining -= size;
        }
        return chunkSizes;
    }
}
