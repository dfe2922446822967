package com.dravanix.model;

import java.util.Map;

/**
 * An entity holding string properties by key.
 */
public interface IPropertyAwareEntity extends IEntity {

    void addProperty(String key, String property);

    Map<String, String> getProperties();

    String getProperty(String key);

    void removeProperty(String key);
}
