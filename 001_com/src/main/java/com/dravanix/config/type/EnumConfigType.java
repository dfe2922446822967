package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * A constant of an enum. The string form is the constant's name; an empty string means no value.
 */
public class EnumConfigType<E extends Enum<E>> extends AbstractConfigType {

    private static final long serialVersionUID = -2264860713208233302L;

    private final Class<E> enumType;

    public EnumConfigType(final String typeName, final Class<E> enumType) {
        super(typeName);
        this.enumType = enumType;
    }

    @Override
    public Serializable convertFromString(final String value, final IPropertyDefinition propertyDefinition) {
        return StringUtils.isBlank(value) ? null : Enum.valueOf(enumType, value.trim());
    }

    @Override
    public String convertToString(final Serializable value, final IPropertyDefinition propertyDefinition) {
        if (enumType.isInstance(value)) {
            return enumType.cast(value).name();
        }
        return super.convertToString(value, propertyDefinition);
    }
}
