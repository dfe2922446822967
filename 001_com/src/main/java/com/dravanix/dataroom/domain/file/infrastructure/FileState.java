package com.dravanix.dataroom.domain.file.infrastructure;

/**
 * Stored state of a file. The reports compare the names SHARED and ACCESSIBLE in native SQL.
 */
public enum FileState {
    INTENDED_FOR_SHARING,
    UPLOADED,
    SHARED,
    ACCESSIBLE
}
