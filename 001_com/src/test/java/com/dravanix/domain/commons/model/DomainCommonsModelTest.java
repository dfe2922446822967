/*
 * Checks the factories of the shared value objects, each of which returns an Either whose left
 * side is an ArgumentRelatedValidationErrors naming the argument and every rule it broke. The
 * tests compare that left side with errors built from the expected codes. They also cover how
 * ChunkSize splits a file size, the nanosecond precision of UniformPreciseTime, and the Result and
 * OptionalError helpers over vavr Either and Optional. The failure helper asserts first, so an
 * unexpected success fails as an assertion instead of throwing on unwrap.
 */
package com.dravanix.domain.commons.model;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.vavr.control.Either;

import java.time.Instant;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * The shared value objects of the domains reject what they must and report why.
 */
class DomainCommonsModelTest {

    /**
     * Declared long, so products such as 250 * MIB are computed in long arithmetic.
     */
    private static final long MIB = 1024L * 1024L;

    @Test
    void sizesAndOffsetsRejectNegativeAndChunkSizesZero() {
        // The boundary pairs pin where each rule starts: -1 fails and 0 passes for sizes and
        // offsets, while a chunk size must be at least 1.
        assertThat(failure(FileSize.from(-1))).isEqualTo(errors(DefaultArgumentNameCode.FILE_SIZE, ValidationErrorCode.IS_NEGATIVE));
        assertThat(Result.getSuccess(FileSize.from(0)).getSizeInByte()).isZero();
        assertThat(failure(ChunkOffset.from(-1))).isEqualTo(errors(DefaultArgumentNameCode.CHUNK_OFFSET, ValidationErrorCode.IS_NEGATIVE));
        assertThat(Result.hasSucceeded(ChunkOffset.from(0))).isTrue();
        assertThat(failure(ChunkSize.from(0))).isEqualTo(errors(DefaultArgumentNameCode.CHUNK_SIZE, ValidationErrorCode.IS_NOT_POSITIVE));
        assertThat(Result.hasSucceeded(ChunkSize.from(1))).isTrue();
        // Unlike the other factories, FileId.from does not turn null into a failure; it throws.
        assertThatThrownBy(() -> FileId.from(null)).isInstanceOf(NullPointerException.class);
    }

    @Test
    void fileIsCutIntoFullChunksAndOneSmallerLastChunk() {
        // The expected lists imply 100 MiB chunks: 250 MiB gives two full chunks and a 50 MiB
        // remainder, and 200 MiB divides evenly with no empty trailing chunk.
        assertThat(ChunkSize.calculateChunkSizesForFileSize(Result.getSuccess(FileSize.from(250 * MIB))))
                .extracting(ChunkSize::getSizeInByte).containsExactly(100 * MIB, 100 * MIB, 50 * MIB);
        assertThat(ChunkSize.calculateChunkSizesForFileSize(Result.getSuccess(FileSize.from(200 * MIB))))
                .extracting(ChunkSize::getSizeInByte).containsExactly(100 * MIB, 100 * MIB);
        // A zero-byte file yields no chunks at all, not one chunk of size zero.
        assertThat(ChunkSize.calculateChunkSizesForFileSize(Result.getSuccess(FileSize.from(0)))).isEmpty();
    }

    @Test
    void fileSystemCompatibleNameReportsEveryBrokenRule() {
        assertThat(Result.getSuccess(FileSystemCompatibleName.from("Report 2024 (final).pdf")).getName())
                .isEqualTo("Report 2024 (final).pdf");
        assertThat(failure(FileSystemCompatibleName.from(" "))).isEqualTo(
                errors(DefaultArgumentNameCode.FILE_SYSTEM_COMPATIBLE_NAME, ValidationErrorCode.BLANK));
        // Null is reported as BLANK, just as whitespace is.
        assertThat(failure(FileSystemCompatibleName.from(null)).getValidationErrors())
                .extracting(ValidationError::getErrorCode).containsExactly(ValidationErrorCode.BLANK);
        // Each name breaks exactly one rule: the dot names, either path separator and a control
        // character all give only CONTAINS_FORBIDDEN_CHARACTERS.
        for (String name : new String[] {"..", ".", "a/b", "a\\b", "tab\there"}) {
            assertThat(failure(FileSystemCompatibleName.from(name)).getValidationErrors())
                    .as(name).extracting(ValidationError::getErrorCode)
                    .containsExactly(ValidationErrorCode.CONTAINS_FORBIDDEN_CHARACTERS);
        }
        // MAX_LENGTH itself is accepted, while the next name is one character longer and starts
        // with a slash, so both broken rules appear and validation does not stop at the first one.
        assertThat(Result.hasSucceeded(FileSystemCompatibleName.from("x".repeat(FileSystemCompatibleName.MAX_LENGTH)))).isTrue();
        assertThat(failure(FileSystemCompatibleName.from("/" + "x".repeat(FileSystemCompatibleName.MAX_LENGTH))).getValidationErrors())
                .extracting(ValidationError::getErrorCode)
                .containsExactlyInAnyOrder(ValidationErrorCode.LONGER_THAN_ALLOWED, ValidationErrorCode.CONTAINS_FORBIDDEN_CHARACTERS);
    }

    @Test
    void uniformPreciseTimeKeepsNanosecondsAndRejectsNull() {
        final Instant instant = Instant.parse("2024-02-29T12:00:00.123456789Z");
        assertThat(UniformPreciseTime.from(instant)).isEqualTo(UniformPreciseTime.from(Instant.parse("2024-02-29T12:00:00.123456789Z")))
                .isNotEqualTo(UniformPreciseTime.from(instant.plusNanos(1)));
        // A java.util.Date holds only milliseconds, so the nanoseconds are dropped and the value
        // equals the instant's epoch millis.
        assertThat(UniformPreciseTime.from(instant).getDate().getTime()).isEqualTo(instant.toEpochMilli());
        assertThatThrownBy(() -> UniformPreciseTime.from(null)).isInstanceOf(NullPointerException.class);
    }

    @Test
    void resultAndOptionalErrorTellSuccessFromFailure() {
        final Either<String, Integer> success = Result.success(1);
        final Either<String, Integer> failure = Result.fail("broken");
        assertThat(Result.hasSucceeded(success)).isTrue();
        assertThat(Result.hasFailed(failure)).isTrue();
        assertThat(Result.getFailureAsOptional(failure)).contains("broken");
        assertThat(Result.getFailureAsOptional(success)).isEmpty();
        // Unwrapping the wrong side of an Either throws NoSuchElementException instead of
        // returning null.
        assertThatThrownBy(() -> Result.getSuccess(failure)).isInstanceOf(NoSuchElementException.class);
        assertThatThrownBy(() -> Result.getFailure(success)).isInstanceOf(NoSuchElementException.class);

        // OptionalError inverts the usual Optional meaning: an empty Optional is a success and a
        // present value is the error.
        final Optional<String> ok = OptionalError.success();
        assertThat(OptionalError.hasSucceeded(ok)).isTrue();
        assertThat(OptionalError.hasFailed(OptionalError.fail("broken"))).isTrue();
        assertThat(OptionalError.getFailure(OptionalError.fail("broken"))).isEqualTo("broken");
        assertThatThrownBy(() -> OptionalError.getFailure(ok)).isInstanceOf(NoSuchElementException.class);
    }

    private static ArgumentRelatedValidationErrors errors(final ArgumentNameCode name, final ValidationErrorCode code) {
        return ArgumentRelatedValidationErrors.from(name, code);
    }

    private static <T> ArgumentRelatedValidationErrors failure(final Either<ArgumentRelatedValidationErrors, T> result) {
        assertThat(Result.hasFailed(result)).as("result has failed").isTrue();
        return Result.getFailure(result);
    }
}
