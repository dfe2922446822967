/*
 * Query projection exposing only the file id UUID of a row.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import java.util.UUID;

public interface FileIdProjection {
    UUID getFileId();
}
