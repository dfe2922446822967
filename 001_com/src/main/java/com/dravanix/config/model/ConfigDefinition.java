/*
 * Keeps the groups and properties in two insertion-ordered maps, one by group name and one by
 * property key, and turns a key into its definition so that values can be converted and validated.
 * addPropertyGroupDefinition keeps the key map in step with the group map by checking for key
 * conflicts before touching either map, then dropping the keys of a replaced group and registering
 * the new ones. Conversion and validation look up the definition and hand the work to its config
 * type.
 */
package com.dravanix.config.model;

import com.dravanix.config.manager.ConfigException;
import com.dravanix.config.type.IConfigType;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The groups and properties of all config-definition.xml files. A property key is unique across
 * all groups.
 */
public class ConfigDefinition implements IConfigDefinition, Serializable {

    private static final long serialVersionUID = 1862905622917212330L;

    private static final String MSG_KEY_UNKNOWN_PROPERTY = "config.validation.error.unknown.property";

    private final Map<String, IPropertyGroupDefinition> groups = new LinkedHashMap<>();

    private final Map<String, IPropertyDefinition> properties = new LinkedHashMap<>();

    /**
     * Registers a group and its properties. A group that is already registered is replaced by the
     * given one, which must then hold all of its properties.
     *
     * @throws ConfigException if a property key is already used by another group
     */
    public void addPropertyGroupDefinition(final IPropertyGroupDefinition group) {
        for (final IPropertyDefinition definition : group.getPropertyDefinitions()) {
            final IPropertyDefinition existing = properties.get(definition.getName());
            // A key already held by a group of the same name is allowed, because that group's keys
            // are removed below. For example, re-adding group "mail" with key "mail.host" passes,
            // while a group "smtp" with "mail.host" throws.
            if (existing != null && existing != definition && !existing.getGroup().getName().equals(group.getName())) {
                throw new ConfigException("Property '" + definition.getName() + "' is defined in group '" + group.getName()
                        + "' and in group '" + existing.getGroup().getName() + "'!");
            }
        }
        final IPropertyGroupDefinition replaced = groups.put(group.getName(), group);
        if (replaced != null) {
            // Without this removal, keys that the old group held and the new one dropped would
            // stay registered.
            replaced.getPropertyDefinitions().forEach(definition -> properties.remove(definition.getName()));
        }
        for (final IPropertyDefinition definition : group.getPropertyDefinitions()) {
            // putIfAbsent also throws when two distinct definitions in the given group share one
            // key.
            final IPropertyDefinition existing = properties.putIfAbsent(definition.getName(), definition);
            if (existing != null && existing != definition) {
                throw new ConfigException("Property '" + definition.getName() + "' is defined in group '" + group.getName()
                        + "' and in group '" + existing.getGroup().getName() + "'!");
            }
        }
    }

    @Override
    public Map<String, IPropertyDefinition> getPropertyDefinitionsAsMap() {
        // This is a read-only view, so it reflects groups added later.
        return Collections.unmodifiableMap(properties);
    }

    @Override
    public Map<String, IPropertyGroupDefinition> getPropertyGroupDefinitionsAsMap() {
        return Collections.unmodifiableMap(groups);
    }

    @Override
    public Collection<IPropertyGroupDefinition> getPropertyGroupDefinitions() {
        return Collections.unmodifiableCollection(groups.values());
    }

    @Override
    public IPropertyGroupDefinition findPropertyGroupDefinition(final String name) {
        return groups.get(name);
    }

    @Override
    public IPropertyDefinition findPropertyDefinitionByName(final String name) {
        return properties.get(name);
    }

    @Override
    public Serializable convertFromString(final String name, final String value) {
        final IPropertyDefinition definition = getExistingDefinition(name);
        return definition.getConfigType().convertFromString(value, definition);
    }

    @Override
    public void validate(final String name, final Serializable value) {
        final IPropertyDefinition definition = getExistingDefinition(name);
        // The lookup comes first, so an unknown key still throws even when the value is null.
        if (value == null) {
            return;
        }
        final IConfigType configType = definition.getConfigType();
        // The value is checked in its string form, so the type's validation rules apply to its
        // string conversion.
        configType.validate(configType.convertToString(value, definition), definition);
    }

    private IPropertyDefinition getExistingDefinition(final String name) {
        final IPropertyDefinition definition = properties.get(name);
        if (definition == null) {
            throw new ConfigException(name, MSG_KEY_UNKNOWN_PROPERTY, new Object[] { name });
        }
        return definition;
    }
}
