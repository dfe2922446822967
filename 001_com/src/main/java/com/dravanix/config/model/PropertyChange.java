/*
 * Carries one value change to the config listeners; the generated constructor sets all four final
 * fields once, and toString leaves out the provider.
 */
package com.dravanix.config.model;

import com.dravanix.model.IPropertyProvider;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Immutable {@link IPropertyChange}.
 */
@Getter
@AllArgsConstructor
@ToString(exclude = "propertyProvider")
public class PropertyChange implements IPropertyChange {

    private final IPropertyDefinition propertyDefinition;

    private final Serializable oldValue;

    private final Serializable newValue;

    private final IPropertyProvider propertyProvider;
}
