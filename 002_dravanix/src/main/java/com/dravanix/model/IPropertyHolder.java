package com.dravanix.model;

import java.io.Serializable;
import java.util.Set;

/**
 * An object whose configuration values are resolved from its own settings and its property providers.
 */
public interface IPropertyHolder {

    Serializable getValue(String key);

    void put(String key, Serializable value);

    Set<IPropertyProvider> getPropertyProviders();
}
