/*
 * Runs after a single chunk is finalized and checks whether the whole file is now finalized. If it
 * is, it fires a file-level finalized event and returns the outcome of the check.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CheckForChunkedFileContentFinalizationService {

    private final ChunkedFileContents chunkedFileContents;
    private final FileContentChunkRepository fileContentChunkRepository;

    public boolean checkForChunkedFileContentFinalization(FileContentChunkFinalized fileContentChunkFinalized) {
        CheckForChunkedFileContentFinalization eligibilityForChunkedFileContentFinalization = CheckForChunkedFileContentFinalization.from(fileContentChunkFinalized.forFileId());
        // Every finalized chunk rechecks the whole file. The event fires only on the call that
        // finds no chunk left in a non-finalized state.
        boolean isContentCompletelyFinalized = eligibilityForChunkedFileContentFinalization.checkForCompleteness(fileContentChunkRepository);
        if (isContentCompletelyFinalized) {
            // The file-level event carries only the file id, not the chunk that triggered it.
            chunkedFileContents.trigger(ChunkedFileContentFinalized.now(fileContentChunkFinalized.forFileId()));
        }
        return isContentCompletelyFinalized;
    }

}
