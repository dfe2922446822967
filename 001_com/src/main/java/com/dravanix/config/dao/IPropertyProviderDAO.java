package com.dravanix.config.dao;

import com.dravanix.model.IProperty;
import com.dravanix.model.IPropertyHolder;
import com.dravanix.model.IPropertyProvider;

import java.io.Serializable;

/**
 * Access to config values held by property providers (user groups) and property holders (users).
 */
public interface IPropertyProviderDAO {

    /** The value of the logged-in user, or null when nobody is logged in. */
    Serializable findValue(String propertyKey);

    Serializable findValueOnPropertyHolder(String propertyKey, IPropertyHolder propertyHolder);

    Serializable findValueOnPropertyProvider(String propertyKey, IPropertyProvider propertyProvider);

    /** Puts the given property onto every user group except GROUP_ANONYMOUS and saves each group. */
    void saveDefaultPropertyValueOnAllProviders(IProperty property);

    /** Saves the properties of the provider and the provider itself. */
    void savePropertyProvider(IPropertyProvider propertyProvider);
}
