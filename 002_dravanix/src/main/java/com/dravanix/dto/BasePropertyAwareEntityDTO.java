/*
 * Holds an entity DTO's string properties in a private map. addProperty, getProperty and
 * removeProperty each check the key with Assert.notNullOrEmpty first. getProperties hands out a
 * read-only view, and setProperties replaces the whole map.
 */
package com.dravanix.dto;

import com.dravanix.model.IPropertyAwareEntity;
import com.dravanix.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the DTOs of entities with string properties.
 */
public abstract class BasePropertyAwareEntityDTO extends BaseEntityDTO implements IPropertyAwareEntity {

	private static final long serialVersionUID = -6402337617342480307L;

	private static final String KEY_NOT_NULL_EMPTY = "Property key may not be null or empty";

	private Map<String, String> properties = new HashMap<>();

	@Override
	public void addProperty(String key, String property) {
		Assert.notNullOrEmpty(key, KEY_NOT_NULL_EMPTY);
		// A null value is stored, and getProperty then returns null just as it does for a missing
		// key.
		properties.put(key, property);
	}

	@Override
	public Map<String, String> getProperties() {
		// A view, not a copy: later adds and removes show through it, and writes to it throw
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(properties);
	}

	/**
	 * Used by the mapping, replaces all properties.
	 */
	public void setProperties(Map<String, String> properties) {
		// Copying keeps later changes to the caller's map out of this DTO; null gives an empty
		// map.
		this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
	}

	@Override
	public String getProperty(String key) {
		Assert.notNullOrEmpty(key, KEY_NOT_NULL_EMPTY);
		return properties.get(key);
	}

	@Override
	public void removeProperty(String key) {
		Assert.notNullOrEmpty(key, KEY_NOT_NULL_EMPTY);
		properties.remove(key);
	}
}
