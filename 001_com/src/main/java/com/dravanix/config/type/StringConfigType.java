package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;

/**
 * Plain text. Every string is a value of this type; subclasses restrict it further. The same class
 * also serves string types that differ only in how the admin form shows them (e.g. "text",
 * "select", "path").
 */
public class StringConfigType extends AbstractConfigType {

    private static final long serialVersionUID = -8385627364271002133L;

    public StringConfigType() {
        super();
    }

    public StringConfigType(final String typeName) {
        super(typeName);
    }

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        return value;
    }
}
