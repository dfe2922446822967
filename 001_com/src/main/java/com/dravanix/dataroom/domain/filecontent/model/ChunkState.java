package com.dravanix.dataroom.domain.filecontent.model;

/**
 * The states a stored chunk row passes through. The constants are persisted by name.
 */
public enum ChunkState {
    /**
     * Allocated in storage, waiting for its content.
     */
    UPLOADABLE,
    /**
     * Content written, not yet committed.
     */
    UPLOADED,
    /**
     * Content committed and available for download.
     */
    FINALIZED
}
