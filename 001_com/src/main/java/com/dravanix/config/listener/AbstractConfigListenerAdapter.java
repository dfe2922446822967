package com.dravanix.config.listener;

import com.dravanix.config.model.IPropertyChange;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.resource.IShadowResource;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

/**
 * Listener base whose callbacks ignore the event, so a listener overrides only the callbacks it
 * needs.
 */
public abstract class AbstractConfigListenerAdapter implements IConfigListener {

    @Override
    public void onSaveValues(final Collection<IPropertyChange> propertyChanges) {
        // Not of interest to this listener.
    }

    @Override
    public void afterSaveValues(final Collection<IPropertyChange> propertyChanges) {
        // Not of interest to this listener.
    }

    @Override
    public void onShadowValue(final IPropertyDefinition propertyDefinition, final Serializable shadowValue, final IShadowResource resource) {
        // Not of interest to this listener.
    }

    /**
     * Null safe comparison; arrays are compared by their elements.
     */
    protected boolean isOldAndNewValueEqual(final Object oldValue, final Object newValue) {
        return Objects.deepEquals(oldValue, newValue);
    }
}
