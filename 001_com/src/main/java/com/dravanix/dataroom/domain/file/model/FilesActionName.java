package com.dravanix.dataroom.domain.file.model;

/**
 * Actions on files that an access role may allow. DOWNLOAD covers the latest version of a file,
 * DOWNLOAD_VERSIONS its older versions.
 */
public enum FilesActionName {
    DOWNLOAD,
    DOWNLOAD_VERSIONS,
    PREVIEW
}
