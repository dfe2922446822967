package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkSize;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Tells whether a file's content is stored in chunks, read from the size of its first chunk.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileContentChunkInformation {

    /**
     * Size of the first chunk, null when the content is not chunked.
     */
    ChunkSize chunkSize;

    @NonNull
    Boolean isChunked;

    /**
     * A null size means no chunk is stored for the file, so its content is not chunked.
     */
    public static FileContentChunkInformation from(final ChunkSize chunkSize) {
        return new FileContentChunkInformation(chunkSize, chunkSize != null);
    }
}
