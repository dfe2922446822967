package com.dravanix.config.type;

import com.dravanix.config.manager.ConfigException;

/**
 * Thrown by a config type when a value does not fit it. The message is a message key, for example
 * "config.validation.error.invalid.cron", and the arguments fill its placeholders.
 */
public class ConfigValidationException extends ConfigException {

    private static final long serialVersionUID = 2409581313066404752L;

    public ConfigValidationException(final String propertyName, final String messageKey, final Object[] arguments) {
        super(propertyName, messageKey, arguments);
    }
}
