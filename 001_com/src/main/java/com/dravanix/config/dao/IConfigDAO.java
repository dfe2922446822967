package com.dravanix.config.dao;

import java.io.Serializable;
import java.util.Map;

/**
 * Storage of the global config values.
 */
public interface IConfigDAO {

    /**
     * True once the storage can be used. Before that (while the application context is still being
     * built) nothing is read or written.
     */
    boolean isAvailable();

    /** The stored value, or null when none is stored or the storage is not available yet. */
    Serializable findValue(String name);

    /**
     * Stores the values by name in one transaction, replacing stored ones.
     *
     * @throws com.dravanix.config.manager.ConfigException if the storage is not available yet
     */
    void saveValues(Map<String, Serializable> values);
}
