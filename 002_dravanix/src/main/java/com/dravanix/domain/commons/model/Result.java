package com.dravanix.domain.commons.model;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Static helpers over vavr's {@link Either}: the left side holds the failure, the right side the
 * success.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Result {

    public static <F, S> Either<F, S> success(final S success) {
        return Either.right(success);
    }

    public static <F, S> Either<F, S> fail(final F failure) {
        return Either.left(failure);
    }

    public static boolean hasFailed(final Either<?, ?> result) {
        return result.isLeft();
    }

    public static boolean hasSucceeded(final Either<?, ?> result) {
        return result.isRight();
    }

    /**
     * Throws NoSuchElementException when the result has failed.
     */
    public static <S> S getSuccess(final Either<?, S> result) {
        return result.get();
    }

    /**
     * Throws NoSuchElementException when the result has succeeded.
     */
    public static <F> F getFailure(final Either<F, ?> result) {
        return result.getLeft();
    }

    /**
     * The failure of a failed result, empty for a successful one.
     */
    public static <F> Optional<F> getFailureAsOptional(final Either<F, ?> result) {
        return result.isLeft() ? Optional.of(result.getLeft()) : Optional.empty();
    }
}
