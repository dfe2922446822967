/*
 * Default JPA Specification builders for chunk rows, mixed into checker value objects. Callers
 * combine them with and/not to build repository queries by file id and chunk state.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkDatabaseEntity;
import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkDatabaseEntity_;
import com.dravanix.domain.commons.model.FileId;

import java.io.Serializable;

import org.springframework.data.jpa.domain.Specification;

public interface ChunkedFileContentChecker {

    default Specification<FileContentChunkDatabaseEntity> chunkIsForFileId(FileId fileId) {
        // The intersection cast makes the lambda both a Specification and Serializable. The filter
        // compares the raw id taken from FileId against the entity's fileId attribute.
        return (Specification<FileContentChunkDatabaseEntity> & Serializable) (root, query, builder) ->
            builder.equal(root.get(FileContentChunkDatabaseEntity_.fileId), fileId.getId());
    }

    default Specification<FileContentChunkDatabaseEntity> chunkIsInState(ChunkState state) {
        // Matches chunks whose stored state equals the given one exactly. Pass it through
        // Specification.not to select every other state.
        return (Specification<FileContentChunkDatabaseEntity> & Serializable) (root, query, builder) ->
            builder.equal(root.get(FileContentChunkDatabaseEntity_.state), state);
    }

}
