package com.dravanix.webui.patchwork;

import com.dravanix.resolver.IResourceReference;
import com.dravanix.resolver.IResourceResolver;

/**
 * This component loads patchwork configurations and looks up patchwork layouts.
 *
 */
public interface PatchworkConfigurationLoader {

    /**
     * Get the patchwork configuration, parses it if not done yet.
     *
     * @return the patchwork configuration object.
     */
    PatchworkConfiguration getPatchworkConfiguration();

    /**
     * Looks up the given name in the patchwork configuration and return the found layout.
     *
     * @param layoutName the name of the layout to look for.
     * @return the found layout.
     * @throws PatchworkException if the layout wasn't found or is not callable
     */
    PatchworkLayout findLayoutByName(String layoutName) throws PatchworkException;

    /**
     * Inject the resource reference to a specific configuration.
     *
     * @param resourceReference reference to the patchwork configuration
     */
    void setConfigurationResourceReference(IResourceReference resourceReference);

    /**
     * Inject the resource resolver instance.
     *
     * @param resourceResolver resolver for retrieving resources
     */
    void setResourceResolver(IResourceResolver<?> resourceResolver);
}
