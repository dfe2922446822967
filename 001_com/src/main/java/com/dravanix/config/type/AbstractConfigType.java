package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.beans.Introspector;
import java.io.Serializable;

/**
 * Base of the config types. Without an explicit name a type is named after its class without the
 * "ConfigType" suffix, so CronConfigType is "cron" and IpRangeConfigType is "ipRange".
 */
public abstract class AbstractConfigType implements IConfigType {

    private static final long serialVersionUID = -1021716233562036914L;

    /** Message key used when a value cannot be converted to the type. */
    public static final String MSG_KEY_ERROR_INVALID_VALUE = "config.validation.error.invalid.value";

    private static final String CLASS_NAME_SUFFIX = "ConfigType";

    private final String typeName;

    protected AbstractConfigType() {
        this.typeName = null;
    }

    protected AbstractConfigType(final String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String getTypeName() {
        if (typeName != null) {
            return typeName;
        }
        String simpleName = getClass().getSimpleName();
        if (simpleName.endsWith(CLASS_NAME_SUFFIX) && simpleName.length() > CLASS_NAME_SUFFIX.length()) {
            simpleName = simpleName.substring(0, simpleName.length() - CLASS_NAME_SUFFIX.length());
        }
        return Introspector.decapitalize(simpleName);
    }

    @Override
    public String convertToString(final Serializable value, final IPropertyDefinition propertyDefinition) {
        return value == null ? null : value.toString();
    }

    /**
     * A value is valid when its string form converts to this type. Subclasses add their own
     * checks.
     */
    @Override
    public void validate(final String value, final IPropertyDefinition propertyDefinition) {
        if (value == null) {
            return;
        }
        try {
            convertFromString(value, propertyDefinition);
        } catch (final IllegalArgumentException e) {
            throw invalidValue(value, propertyDefinition);
        }
    }

    /**
     * The error of a value that does not convert to this type, as the configuration form shows it on the field.
     */
    protected ConfigValidationException invalidValue(final String value, final IPropertyDefinition propertyDefinition) {
        return new ConfigValidationException(propertyDefinition != null ? propertyDefinition.getName() : null,
                MSG_KEY_ERROR_INVALID_VALUE, new Object[] { value });
    }

    @Override
    public Serializable toValue(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (value instanceof String stringValue) {
            return convertFromString(stringValue, propertyDefinition);
        }
        return value;
    }

    @Override
    public String toString() {
        return getTypeName();
    }
}
