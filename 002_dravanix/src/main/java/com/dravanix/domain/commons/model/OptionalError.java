package com.dravanix.domain.commons.model;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Static helpers for an outcome without a value: an empty {@link Optional} means success, a
 * present one holds the error.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class OptionalError {

    public static <E> Optional<E> success() {
        return Optional.empty();
    }

    public static <E> Optional<E> fail(final E error) {
        return Optional.of(error);
    }

    public static boolean hasFailed(final Optional<?> outcome) {
        return outcome.isPresent();
    }

    public static boolean hasSucceeded(final Optional<?> outcome) {
        return outcome.isEmpty();
    }

    /**
     * Throws NoSuchElementException when the outcome has succeeded.
     */
    public static <E> E getFailure(final Optional<E> outcome) {
        return outcome.orElseThrow();
    }
}
