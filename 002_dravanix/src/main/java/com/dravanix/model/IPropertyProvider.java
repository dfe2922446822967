package com.dravanix.model;

import java.io.Serializable;
import java.util.Set;

/**
 * Provides configuration properties, e.g. a user group to its users.
 */
public interface IPropertyProvider {

    void addProperty(IProperty property);

    Set<IProperty> getProperties();

    Serializable getProperty(String name);
}
