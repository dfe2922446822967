package com.dravanix.webui.patchwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * This class represents a patchwork configuration, which includes a set of defined {@linkplain PatchworkLayout}s.
 *
 */
public class PatchworkConfiguration {

    /**
     * Keyed by layout name; a later layout with the same name replaces the earlier one.
     */
    private final Map<String, PatchworkLayout> patchworkLayouts = new HashMap<>();

    /**
     * Creates a {@linkplain PatchworkLayout} an adds it to its collection of layouts.
     *
     * @param name       the name of the created patchwork layout.
     * @param layoutName the name of the patchwork layout that the created layout shall extend.
     * @return the created {@linkplain PatchworkLayout}.
     */
    public PatchworkLayout createPatchworkLayout(String name, String layoutName) {

        // layoutName is the extended layout's name and is null when nothing is extended.
        PatchworkLayout patchworkLayout = new PatchworkLayout(name, layoutName);

        patchworkLayouts.put(name, patchworkLayout);

        return patchworkLayout;
    }

    /**
     * Returns the {@linkplain PatchworkLayout} with the given name, if it exists.
     *
     * @param name the name of the patchwork layout.
     * @return the {@linkplain PatchworkLayout} with the given name, if it exists and an empty {@linkplain Optional} otherwise.
     */
    public Optional<PatchworkLayout> getPatchworkLayout(String name) {
        // Unknown names yield an empty Optional rather than null.
        return Optional.ofNullable(patchworkLayouts.get(name));
    }

    /**
     * @return the amount of available layouts.
     */
    public int size() {
        return patchworkLayouts.size();
    }
}
