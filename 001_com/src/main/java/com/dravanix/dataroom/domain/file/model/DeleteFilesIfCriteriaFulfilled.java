package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

/**
 * Deletes files whose upload was abandoned. Shared and accessible files are kept, and ids of files
 * that no longer exist are skipped.
 */
@Log4j2
@AllArgsConstructor
public class DeleteFilesIfCriteriaFulfilled {

    private final Files files;

    public void deleteFilesByFileIds(final List<FileId> fileIds) {
        for (final FileId fileId : fileIds) {
            final var file = files.findById(fileId);
            if (file.isEmpty()) {
                log.debug("File with id {} does not exist anymore, nothing to clean up", fileId.getId());
                continue;
            }
            if (file.get() instanceof SharedFile || file.get() instanceof AccessibleFile) {
                log.debug("File with id {} is shared, it is not cleaned up", fileId.getId());
                continue;
            }
            log.info("Deleting abandoned file with id {}", fileId.getId());
            files.trigger(FileDeleted.now(fileId));
        }
    }
}
