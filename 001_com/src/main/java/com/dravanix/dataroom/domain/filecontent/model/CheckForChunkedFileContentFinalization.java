/*
 * Value object for one file that decides whether every stored chunk of that file has reached
 * FINALIZED. It builds a JPA Specification from the shared chunkIsForFileId and chunkIsInState
 * helpers and runs it as a single exists query.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.ChunkState.FINALIZED;
import static lombok.AccessLevel.PRIVATE;
import static org.springframework.data.jpa.domain.Specification.not;
import static org.springframework.data.jpa.domain.Specification.where;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;
import com.dravanix.domain.commons.model.FileId;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class CheckForChunkedFileContentFinalization implements ChunkedFileContent, ChunkedFileContentChecker {

    @NonNull FileId fileId;

    public static CheckForChunkedFileContentFinalization from(FileId forFile) {
        return new CheckForChunkedFileContentFinalization(forFile);
    }

    boolean checkForCompleteness(FileContentChunkRepository fileContentChunkRepository) {
        // The file counts as complete when no chunk of this file is in any state other than
        // FINALIZED. A file with no stored chunks at all therefore also counts as complete,
        // because nothing matches.
        return !fileContentChunkRepository.exists(
            where(chunkIsForFileId(fileId).and(not(chunkIsInState(FINALIZED))))
        );
    }
}
