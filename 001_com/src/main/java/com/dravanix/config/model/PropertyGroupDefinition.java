/*
 * Holds one property group from the definition files, with its properties keyed by name in
 * insertion order; adding a property also links it back to this group.
 */
package com.dravanix.config.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A property group read from one or more config-definition.xml files.
 */
@Getter
@Setter
@ToString(exclude = "propertyDefinitionsByName")
public class PropertyGroupDefinition implements IPropertyGroupDefinition, Serializable {

    private static final long serialVersionUID = -4626713412585216092L;

    private String name;

    private String dependencies = "";

    private boolean requiresLicense;

    private boolean hidden;

    private String writable;

    private String conditionalOn = "";

    private String conditionalOnNot = "";

    private final Map<String, IPropertyDefinition> propertyDefinitionsByName = new LinkedHashMap<>();

    /**
     * Adds a property at the end and makes this group its group.
     */
    public void addPropertyDefinition(final PropertyDefinition propertyDefinition) {
        propertyDefinition.setGroup(this);
        // Adding a name that is already present replaces the earlier definition but keeps its
        // first position, as LinkedHashMap does.
        propertyDefinitionsByName.put(propertyDefinition.getName(), propertyDefinition);
    }

    @Override
    public List<IPropertyDefinition> getPropertyDefinitions() {
        // This returns a copy, so properties added later are missing from it, whereas the map view
        // below shows them.
        return Collections.unmodifiableList(new ArrayList<>(propertyDefinitionsByName.values()));
    }

    @Override
    public Map<String, IPropertyDefinition> getPropertyDefinitionsAsMap() {
        // A read-only view of the live map, not a copy.
        return Collections.unmodifiableMap(propertyDefinitionsByName);
    }
}
