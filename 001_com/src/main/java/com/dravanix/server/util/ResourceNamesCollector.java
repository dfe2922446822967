package com.dravanix.server.util;

import com.dravanix.util.Assert;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Helper class to provide a list of resource names accessibly from a previously specified directory.
 */
public class ResourceNamesCollector {
    /**
     * The location root directory.
     */
    @Setter
    @Getter
    private Path resourceHome;
    /**
     * Last listing result, returned unchanged while cached is true.
     */
    private List<String> resourceNames;
    /**
     * Optional. Filter representing file name including wildcards&#42;&#63; characters e.g.
     * &#42;.csv.
     */
    @Setter
    private List<String> includeWildcards;

    /**
     * Optional. If false, the resource names are re-read from the location whenever
     * {@link #getResourceNames()} is called.
     * <p>
     * Defaults to true. see {@link #isCached()} || {@link #setCached(boolean)}
     */
    @Getter
    @Setter
    private boolean cached = true;

    /**
     * Returns the resource names relative to the resource home path.
     *
     * @return Relative names of the resources.
     */
    public List<String> getResourceNames() {
        // With caching on, the first successful listing is reused, and later changes in the
        // directory are not seen.
        if (cached && resourceNames != null) {
            return resourceNames;
        }
        Assert.notNull(resourceHome, "Resource home may not be null!");
        if (!resourceHome.toFile().exists() || !resourceHome.toFile().isDirectory()) {
            throw new IllegalArgumentException(
                "Resource home [" + resourceHome + "] doesn't exist or is not a directory!");
        }

        // Lists only the names of direct entries, not full paths, and does not recurse.
        String[] names;
        if (includeWildcards != null) {
            WildcardFileFilter filter = WildcardFileFilter.builder().setWildcards(includeWildcards).get();
            names = resourceHome.toFile().list(filter);
        } else {
            names = resourceHome.toFile().list();
        }

        // File.list returns null on an I/O error. In that case the previous result is returned, or
        // null on the first call.
        if (names != null) {
            // Arrays.asList gives a fixed-size list, so names cannot be added or removed.
            resourceNames = Arrays.asList(names);
        }
        return resourceNames;
    }

}
