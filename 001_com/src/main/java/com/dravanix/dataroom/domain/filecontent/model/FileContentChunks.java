package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.FileId;

import java.util.List;
import java.util.Optional;

/**
 * Port to the chunks of chunked file contents. Every change happens by triggering an event, which
 * yields the resulting chunk state.
 */
public interface FileContentChunks {

    FileContentChunk trigger(FileContentChunkEvent fileContentChunkEvent);

    /**
     * Empty when the file or its chunk at the offset is unknown.
     */
    Optional<FileContentChunk> findFileContentChunkForFile(FileId fileId, ChunkOffset chunkOffset);

    /**
     * Every stored chunk of the file, ready to be deleted.
     */
    List<DeletableFileContentChunk> findForDeletion(FileId fileId);
}
