package com.dravanix.dataroom.domain.file.model.fileversion;

import java.util.UUID;

import lombok.NonNull;

/**
 * All versions of one file share the version set id; the version counts up from 1.
 */
public record FileVersionInformation(@NonNull UUID fileVersionSetId, int fileVersion) {
}
