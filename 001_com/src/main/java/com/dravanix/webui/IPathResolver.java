package com.dravanix.webui;

/**
 * Resolves a base path, such as the folder of the current web UI theme.
 */
public interface IPathResolver {

    String resolve();
}
