package com.dravanix.config.manager;

import lombok.Getter;

/**
 * Unchecked exception of the config subsystem. When it concerns one property, it carries the
 * property key and the arguments of its message, so a form can bind the message to that field.
 * The message itself is then a message key.
 */
@Getter
public class ConfigException extends RuntimeException {

    private static final long serialVersionUID = -3580239377416214410L;

    /** Key of the property the problem concerns, or null. */
    private final String configKey;

    /** Arguments of the message key, never null. */
    private final Object[] arguments;

    public ConfigException(final String message) {
        this(null, message, null, null);
    }

    public ConfigException(final String message, final Throwable cause) {
        this(null, message, null, cause);
    }

    public ConfigException(final String configKey, final String message, final Object[] arguments) {
        this(configKey, message, arguments, null);
    }

    public ConfigException(final String configKey, final String message, final Object[] arguments, final Throwable cause) {
        super(message, cause);
        this.configKey = configKey;
        this.arguments = arguments != null ? arguments.clone() : new Object[0];
    }
}
