package com.dravanix.model;

/**
 * An object with a display name.
 */
public interface INameAware {

    String getName();
}
