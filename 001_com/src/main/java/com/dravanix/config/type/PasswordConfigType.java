package com.dravanix.config.type;

/**
 * A secret string. The admin form never shows it, and logs and server events show
 * {@link com.dravanix.config.model.PropertyDefinition#ESCAPED_VALUE_DISPLAY} instead.
 */
public class PasswordConfigType extends StringConfigType {

    private static final long serialVersionUID = 4567612874330914163L;
}
