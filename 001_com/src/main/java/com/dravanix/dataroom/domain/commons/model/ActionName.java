package com.dravanix.dataroom.domain.commons.model;

/**
 * Marker for the actions of the dataroom domain that a license may be required for.
 */
public interface ActionName {
}
