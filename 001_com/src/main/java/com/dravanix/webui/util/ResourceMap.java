package com.dravanix.webui.util;

import java.util.AbstractMap;
import java.util.Set;

/**
 * Map view used by JSPs as ${themeUrl['/resources/css/x.css']}: the value of a resource path is its
 * absolute URL below the base URL, with the version hash as query parameter so a new version is
 * not served from the browser cache, e.g. "https://host/webui/static/resources/css/x.css?v=3f2a...".
 * The map has no entries of its own; only lookups are answered.
 */
public class ResourceMap extends AbstractMap<String, String> {

    private static final String VERSION_PARAMETER = "v";

    private final String baseUrl;

    private final String versionHash;

    public ResourceMap(final String baseUrl, final String versionHash) {
        this.baseUrl = baseUrl;
        this.versionHash = versionHash;
    }

    @Override
    public String get(final Object resourcePath) {
        if (resourcePath == null) {
            return null;
        }
        final String path = resourcePath.toString();
        final StringBuilder url = new StringBuilder(baseUrl);
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            url.append(path, 1, path.length());
        } else if (!baseUrl.endsWith("/") && !path.startsWith("/")) {
            url.append('/').append(path);
        } else {
            url.append(path);
        }
        url.append(path.contains("?") ? '&' : '?').append(VERSION_PARAMETER).append('=').append(versionHash);
        return url.toString();
    }

    @Override
    public boolean containsKey(final Object resourcePath) {
        return resourcePath != null;
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        return Set.of();
    }
}
