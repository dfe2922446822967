package com.dravanix.config.resource;

import com.dravanix.config.model.IConfigDefinition;

/**
 * Source of the config definition.
 */
public interface IConfigDefinitionResource {

    /**
     * Returns the config definition.
     *
     * @param reload true to read the sources again; false to return the definition read before, if any
     * @throws com.dravanix.config.manager.ConfigException if a source cannot be read or is invalid
     */
    IConfigDefinition parse(boolean reload);
}
