package com.dravanix.config.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * All property groups and properties known to the server.
 */
public interface IConfigDefinition {

    /** Every property by key, in definition order. */
    Map<String, IPropertyDefinition> getPropertyDefinitionsAsMap();

    /** Every group by name, in definition order. */
    Map<String, IPropertyGroupDefinition> getPropertyGroupDefinitionsAsMap();

    Collection<IPropertyGroupDefinition> getPropertyGroupDefinitions();

    /** Returns null when no group has that name. */
    IPropertyGroupDefinition findPropertyGroupDefinition(String name);

    /** Returns null when no property has that key. */
    IPropertyDefinition findPropertyDefinitionByName(String name);

    /**
     * Converts the string form of a value with the property's type.
     *
     * @throws com.dravanix.config.manager.ConfigException if the property is unknown or the value does not convert
     */
    Serializable convertFromString(String name, String value);

    /**
     * Validates a value with the property's type. A null value is valid.
     *
     * @throws com.dravanix.config.manager.ConfigException if the property is unknown or the value is invalid
     */
    void validate(String name, Serializable value);
}
