package com.dravanix.config.listener;

import com.dravanix.config.model.IPropertyChange;
import com.dravanix.config.model.IPropertyDefinition;
import com.dravanix.config.resource.IShadowResource;

import java.io.Serializable;
import java.util.Collection;

/**
 * Is told about config value changes. An exception thrown from {@link #onSaveValues(Collection)}
 * aborts the save before anything is stored.
 */
public interface IConfigListener {

    /** Called before the changed values are stored. */
    void onSaveValues(Collection<IPropertyChange> propertyChanges);

    /** Called after the changed values are stored. */
    void afterSaveValues(Collection<IPropertyChange> propertyChanges);

    /**
     * Called before a shadow value is used for a property. An exception makes the config manager
     * ignore the shadow value.
     */
    void onShadowValue(IPropertyDefinition propertyDefinition, Serializable shadowValue, IShadowResource resource);
}
