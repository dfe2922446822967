package com.dravanix.dataroom.domain.file.model;

import java.util.UUID;

import lombok.Value;

/**
 * Number and total size in bytes of the files below a parent.
 */
@Value
public class FilesDetail {

    UUID parentId;

    long totalFileCount;

    long totalFileSize;
}
