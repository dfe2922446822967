package com.dravanix.config.resource;

import java.util.Optional;

/**
 * A source of values that shadow (override) the stored value of a config property. A shadowed
 * property keeps the shadow value until the source no longer holds it, whatever is saved.
 */
public interface IShadowResource {

    /** Name of the source, for logs. */
    String getName();

    /** The string form of the shadow value for the given key, if this source holds one. */
    Optional<String> findValue(String propertyName);
}
