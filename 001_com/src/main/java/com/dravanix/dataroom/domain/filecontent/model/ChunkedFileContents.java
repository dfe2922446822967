package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

/**
 * Port to the contents of chunked files as a whole. Every change happens by triggering an event,
 * which yields the resulting state.
 */
public interface ChunkedFileContents {

    ChunkedFileContent trigger(ChunkedFileContentEvent chunkedFileContentEvent);

    /**
     * Tells whether the file's content is stored in chunks.
     */
    FileContentChunkInformation determineChunkInformationForFile(FileId fileId);
}
