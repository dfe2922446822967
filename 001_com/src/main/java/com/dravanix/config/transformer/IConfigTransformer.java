package com.dravanix.config.transformer;

import com.dravanix.config.model.IPropertyDefinition;

import java.io.Serializable;

/**
 * Normalizes a value before it is validated and saved.
 */
public interface IConfigTransformer {

    boolean supports(IPropertyDefinition propertyDefinition);

    Serializable transform(Serializable value);
}
