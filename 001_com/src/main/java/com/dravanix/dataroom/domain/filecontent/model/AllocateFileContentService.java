/*
 * Drives one whole file content allocation. It creates a request with a fresh random slot id and
 * feeds it to fileContents, which returns the content's next state. Storage is reserved only when
 * that state is allocatable. The resulting success or failure event is then fed back to
 * fileContents. Any state other than the expected one ends in COULD_NOT_ALLOCATE.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class AllocateFileContentService
{
    private final FileContents fileContents;
    private final IStorageManager storageManager;

    public Either<FileContentAllocationError, AllocatedFileContent> allocateFileContent(
        FileId forFile,
        FileSize ofSize,
        SecutransferUserId bySharer
    )
    {
        // Uses the same id as naming id and file id.
        return allocateFileContent(
            forFile,
            ofSize,
            bySharer,
            forFile
        );
    }

    public Either<FileContentAllocationError, AllocatedFileContent> allocateFileContent(
        FileId fileIdUsedForName,
        FileSize ofSize,
        SecutransferUserId bySharer,
        FileId fileId
    )
    {
        // A new random slot id on every call, so a repeated call asks for a different slot.
        var allocationRequested = AllocatableFileContent.request(
            FileContentStorageSlotId.from(UUID.randomUUID()),
            fileIdUsedForName,
            ofSize,
            bySharer,
            fileId
        );

        // If the request does not lead to an AllocatableFileContent, no storage is touched and the
        // method falls through to COULD_NOT_ALLOCATE.
        if (fileContents.trigger(allocationRequested) instanceof AllocatableFileContent allocatableFileContent)
        {
            var allocationResult = allocatableFileContent.allocateSpaceForFileContent(storageManager);

            if (Result.hasFailed(allocationResult))
            {

                var failure = Result.getFailure(allocationResult);
                // The failure event is passed to fileContents before its error is returned.
                fileContents.trigger(failure);

                return Result.fail(failure.getError());
            }

            var progressedFileContent = fileContents.trigger(Result.getSuccess(allocationResult));

            // Success is reported only if the allocated event yields an AllocatedFileContent;
            // otherwise COULD_NOT_ALLOCATE is returned even though storage was reserved.
            if (progressedFileContent instanceof AllocatedFileContent allocatedFileContent)
            {
                return Result.success(allocatedFileContent);
            }
        }

        return Result.fail(FileContentAllocationError.COULD_NOT_ALLOCATE);
    }

}
