/*
 * Listens for FileWasIntendedForSharing events and reserves storage for the announced file before
 * its content arrives. Chunked uploads are registered through RegisterChunkedFileContentService;
 * all others get a single allocation through AllocateFileContentService. Both branches pass the
 * same file id, transfer size and sharer id, and a failed result is turned into an
 * IllegalStateException.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.filecontent.model.AllocateFileContentService;
import com.dravanix.dataroom.domain.filecontent.model.RegisterChunkedFileContentService;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.context.event.EventListener;

/**
 * No stereotype annotation is present, so this listener only receives events when it is registered
 * as a bean.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class AllocateFileContentHandler {

    AllocateFileContentService allocateFileContentService;
    RegisterChunkedFileContentService registerChunkedFileContentService;

    @EventListener(FileWasIntendedForSharing.class)
    public void allocateFileContent(FileWasIntendedForSharing fileWasIntendedForSharing) {
        // The event's chunk flag chooses which service reserves the content; the two branches are
        // mutually exclusive.
        if (fileWasIntendedForSharing.getInChunks()) {
            // The transfer size in bytes is wrapped in FileSize and unwrapped right away with
            // get().
            var chunkedFileContentRegistration = registerChunkedFileContentService.registerChunkedFileContent(
                    fileWasIntendedForSharing.fileId(),
                    FileSize.from(fileWasIntendedForSharing.getTransferSize().getSizeInByte()).get(),
                    SecutransferUserId.from(fileWasIntendedForSharing.getSharerId())
            );

            // The exception leaves the listener method, so a failed registration surfaces as an
            // error instead of being ignored.
            if (Result.hasFailed(chunkedFileContentRegistration)) {
                throw new IllegalStateException("Could not register file content for file with id %s, encountered error %s!".formatted(fileWasIntendedForSharing.getFileId(), Result.getFailure(chunkedFileContentRegistration).getErrorCode()));
            }
        } else {
            var fileContentAllocation = allocateFileContentService.allocateFileContent(
                    fileWasIntendedForSharing.fileId(),
                    FileSize.from(fileWasIntendedForSharing.getTransferSize().getSizeInByte()).get(),
                    SecutransferUserId.from(fileWasIntendedForSharing.getSharerId())
            );

            // As in the chunked branch, a failed allocation stops processing with an exception
            // naming the file id and the error code.
            if (Result.hasFailed(fileContentAllocation)) {
                throw new IllegalStateException("Could not allocate file content for file with id %s, encountered error %s!".formatted(fileWasIntendedForSharing.getFileId(), Result.getFailure(fileContentAllocation).getErrorCode()));
            }
        }
    }

}
