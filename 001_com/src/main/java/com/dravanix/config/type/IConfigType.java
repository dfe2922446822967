package com.dravanix.config.type;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;

/**
 * Type of a config property. It converts between the stored value and its string form, which is
 * what forms, placeholders and config-definition.xml defaults use.
 */
public interface IConfigType extends Serializable {

    /** Name of the type as used in the type attribute of config-definition.xml, e.g. "boolean". */
    String getTypeName();

    /**
     * Converts the string form into the stored value. Null stays null.
     *
     * @throws IllegalArgumentException if the string is no value of this type
     */
    Serializable convertFromString(String value, IPropertyDefinition propertyDefinition);

    /** Converts a stored value into its string form. Null stays null. */
    String convertToString(Serializable value, IPropertyDefinition propertyDefinition);

    /**
     * Checks the string form of a value.
     *
     * @throws ConfigValidationException if the value is not valid for the property
     */
    void validate(String value, IPropertyDefinition propertyDefinition);

    /**
     * Brings a value that is given in another form, such as its string form or another number
     * type, into the form this type stores. Values already in that form are returned unchanged.
     */
    Serializable toValue(Serializable value, IPropertyDefinition propertyDefinition);
}
