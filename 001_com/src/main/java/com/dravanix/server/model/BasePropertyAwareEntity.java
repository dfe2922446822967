/*
 * Gives entities a map of string properties, stored as an element collection keyed by propertyKey.
 * Every accessor rejects a null or empty key through Assert. Each one also accepts a null map:
 * reads return nothing, and addProperty creates a new map.
 */
package com.dravanix.server.model;

import com.dravanix.model.IPropertyAwareEntity;
import com.dravanix.util.Assert;

import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.JoinTable;
import jakarta.persistence.MapKeyColumn;
import jakarta.persistence.MappedSuperclass;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

/**
 * This class contains functionality to handle properties of entities.
 * 
 */
@MappedSuperclass
@Log4j2
public abstract class BasePropertyAwareEntity extends BaseEntity implements IPropertyAwareEntity {

    private static final long serialVersionUID = 9122608625363953535L;

    private static final String KEY_NOT_NULL_EMPTY = "Property key may not be null or empty";

    /**
     * Saves and updates cascade to the collection rows; the key goes to propertyKey and the value
     * to propertyValue.
     */
    @ElementCollection
    @JoinTable
    @Cascade(value = { CascadeType.SAVE_UPDATE })
    @MapKeyColumn(name = "propertyKey")
    @Column(name = "propertyValue")
    protected Map<String, String> properties = new HashMap<>();

    /**
     * A key that already exists has its value replaced, because put overwrites it.
     */
    public void addProperty(String key, String property) {
        Assert.notNullOrEmpty(key, KEY_NOT_NULL_EMPTY);
        log.debug("Adding ({}/{}) to {}", key, property, this.getClass().getSimpleName());
        // The map can be null after loading or after a subclass sets it, so it is recreated before
        // writing.
        if (properties == null) {
            properties = new HashMap<>();
        }

        properties.put(key, property);
    }

    public Map<String, String> getProperties() {
        // A read-only view backed by the live map, so later changes show through it.
        // A null map means no properties, so an empty map is returned.
        if (properties == null) {
            return Collections.emptyMap();
        }

        return Collections.unmodifiableMap(properties);
    }

    /**
     * Returns null both when the key is absent and when there is no map.
     */
    public String getProperty(String key) {
        Assert.notNullOrEmpty(key, KEY_NOT_NULL_EMPTY);
        if (properties == null) {
            return null;
        }

        return properties.get(key);
    }

    /**
     * Removing a key that is absent, or removing from a null map, does nothing.
     */
    public void removeProperty(String key) {
        Assert.notNullOrEmpty(key, KEY_NOT_NULL_EMPTY);
        if (properties == null) {
            return;
        }

        properties.remove(key);
    }

}
