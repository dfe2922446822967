package com.dravanix.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helpers for reporting exceptions.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ExceptionUtil {

    public static String stackTraceToString(final Throwable throwable) {
        final StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Replaces the stack trace of the exception and of all its causes by a single element that
     * names the error id, so that the internals are not shown to the client while the id still
     * leads to the full trace in the log.
     */
    public static void replaceStacktrace(final Throwable throwable, final String errorId) {
        final Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable current = throwable; current != null && seen.add(current); current = current.getCause()) {
            current.setStackTrace(new StackTraceElement[] {
                    new StackTraceElement("Error", errorId, null, -1)
            });
        }
    }
}
