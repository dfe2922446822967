package com.dravanix.server.model.projection;

/**
 * Carries meta data of file nodes. It is used to extract key data from file entities without loading the complete object.
 */
public interface FileNodeMetaData {

    /**
     * The unique identifier of file node.
     *
     * @return The uuid.
     */
    String getUuid();

    /**
     * The file name of node.
     *
     * @return The file node name.
     */
    String getName();

    /**
     * The content length in bytes.
     *
     * @return The content length.
     */
    long getContentLength();

    /**
     *
     * @return The last modification date as epoch timestamp in milliseconds.
     */
    long getLastModified();
}
