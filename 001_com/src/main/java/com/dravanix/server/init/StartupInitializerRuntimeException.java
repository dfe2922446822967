/*
 * Unchecked exception the startup manager throws to name a failing initializer and carry its
 * cause.
 */
package com.dravanix.server.init;

public class StartupInitializerRuntimeException extends RuntimeException {

    public StartupInitializerRuntimeException(String message) {
        super(message);
    }

    public StartupInitializerRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
