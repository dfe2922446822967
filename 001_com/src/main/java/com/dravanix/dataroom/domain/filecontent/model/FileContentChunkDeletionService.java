/*
 * Reacts to deleted chunked file content by loading that file's chunks eligible for deletion and
 * triggering each chunk's own delete result through the same repository.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FileContentChunkDeletionService {
    private final FileContentChunks fileContentChunks;

    public void deleteFileContentChunks(ChunkedFileContentDeleted deletedChunkedFileContent) {
        fileContentChunks
                .findForDeletion(deletedChunkedFileContent.forFileId())
                .forEach(chunk -> fileContentChunks.trigger(chunk.delete()));
    }
}
