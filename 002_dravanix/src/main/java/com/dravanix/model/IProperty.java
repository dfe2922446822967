/*
 * Named configuration entity whose value is any Serializable and can be replaced.
 */
package com.dravanix.model;

import java.io.Serializable;

/**
 * A named configuration value.
 */
public interface IProperty extends IEntity {

    String getName();

    Serializable getValue();

    void setValue(Serializable value);
}
