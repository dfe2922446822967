/*
 * Static guard methods for arguments. Each check throws an IllegalArgumentException on failure and
 * has no other effect, so a call returns normally only when the argument passes. All checks except
 * isAssignableFrom take the message from the caller.
 */
package com.dravanix.util;

import java.util.Collection;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Argument checks. Every failed check throws {@link IllegalArgumentException} with the given
 * message.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Assert {

    public static void notNull(final Object object, final String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Only the empty string fails here; a blank value such as "  " passes.
     */
    public static void notNullOrEmpty(final String string, final String message) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(final Collection<?> collection, final String message) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNullOrEmpty(final Map<?, ?> map, final String message) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Only arrays of reference types fit this overload; an int[] is not an Object[].
     */
    public static void notNullOrEmpty(final Object[] array, final String message) {
        if (array == null || array.length == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isTrue(final boolean condition, final String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(final boolean condition, final String message) {
        if (condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * The object must be an instance of the given type; null fails the check.
     */
    public static void isAssignableFrom(final Object object, final Class<?> type) {
        // The check is on the runtime class, so a subclass or an implementation of an interface
        // type passes. A null object fails, and its type shows as "null" in the message.
        if (object == null || !type.isAssignableFrom(object.getClass())) {
            throw new IllegalArgumentException("Object of type [" + (object == null ? null : object.getClass().getName())
                    + "] must be an instance of [" + type.getName() + "]");
        }
    }

    /**
     * Zero passes here; use notZeroOrNegative to reject it.
     */
    public static void notNegative(final long value, final String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notZeroOrNegative(final long value, final String message) {
        // Rejects zero as well: 0 fails, 1 passes.
        if (value <= 0) {
            throw new IllegalArgumentException(message);
        }
    }
}
