package com.dravanix.config.model;

import com.dravanix.model.IPropertyProvider;

import java.io.Serializable;

/**
 * One value change handed to the config listeners.
 */
public interface IPropertyChange {

    IPropertyDefinition getPropertyDefinition();

    Serializable getOldValue();

    Serializable getNewValue();

    /** The user group the value is saved on, or null for a global value. */
    IPropertyProvider getPropertyProvider();
}
