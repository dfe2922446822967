/*
 * Represents a file whose chunked content is being checked for removal. It holds only the file id
 * and asks a chunk repository, passed in per call, whether any chunk rows for that file remain, so
 * the value object keeps no infrastructure state.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkDatabaseEntity;
import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkDatabaseEntity_;
import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;
import com.dravanix.domain.commons.model.FileId;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

import org.springframework.data.jpa.domain.Specification;

@Value
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CheckForChunkedFileContentDeletion implements ChunkedFileContent {

    @NonNull FileId fileId;

    public static CheckForChunkedFileContentDeletion from(FileId forFile) {
        return new CheckForChunkedFileContentDeletion(forFile);
    }

    /**
     * Builds a JPA Criteria predicate that compares the entity's fileId attribute with the raw id
     * value; the intersection cast with Serializable makes the lambda serializable.
     */
    static Specification<FileContentChunkDatabaseEntity> chunkIsForFileId(FileId fileId) {
        return (Specification<FileContentChunkDatabaseEntity> & Serializable) (root, query, builder) ->
                builder.equal(
                        root.get(FileContentChunkDatabaseEntity_.fileId), fileId.getId()
                );
    }

    /**
     * Returns true when no chunk row matches, so a file that never had any chunks also counts as
     * fully deleted.
     */
    boolean checkForAllChunksDeleted(FileContentChunkRepository fileContentChunkRepository) {

        return !fileContentChunkRepository.exists(
                Specification
                        .where(chunkIsForFileId(this.fileId))
        );
    }
}
