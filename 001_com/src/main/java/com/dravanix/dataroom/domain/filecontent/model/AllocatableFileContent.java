/*
 * Immutable file content whose storage space has been asked for but not yet reserved. request
 * builds the FileContentAllocationRequested event from the same values.
 * allocateSpaceForFileContent asks the storage manager to reserve the full size in the slot. It
 * returns the FileContentAllocated event on success, or a FileContentAllocationFailed event whose
 * error is read from the exception message. Two file ids are kept, one used for naming and one for
 * the file itself, and the shorter factory sets both to the same id. The constructor is private,
 * so instances come only from the from factories.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageAllocationException;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AllocatableFileContent implements FileContent
{
    @NonNull
    FileContentStorageSlotId atStorageSlot;
    /**
     * May differ from fileId; the failure event carries only this id, while the success event
     * carries both.
     */
    @NonNull
    FileId fileIdUsedForName;
    @NonNull
    FileSize ofSize;
    @NonNull
    SecutransferUserId bySharer;
    @NonNull
    FileId fileId;

    /**
     * Uses forFile both as the naming id and as fileId.
     */
    public static AllocatableFileContent from(
        FileContentStorageSlotId atStorageSlot,
        FileId forFile,
        FileSize ofSize,
        SecutransferUserId bySharer
    )
    {
        return new AllocatableFileContent(atStorageSlot, forFile, ofSize, bySharer, forFile);
    }

    public static AllocatableFileContent from(
        FileContentStorageSlotId atStorageSlot,
        FileId fileIdUsedForName,
        FileSize ofSize,
        SecutransferUserId bySharer,
        FileId fileId
    )
    {
        return new AllocatableFileContent(atStorageSlot, fileIdUsedForName, ofSize, bySharer, fileId);
    }

    /**
     * Package-private; AllocateFileContentService calls it to build the event that starts an
     * allocation.
     */
    static FileContentAllocationRequested request(
        FileContentStorageSlotId atStorageSlot,
        FileId forFile,
        FileSize ofSize,
        SecutransferUserId bySharer,
        FileId fileId
    )
    {
        return FileContentAllocationRequested.now(atStorageSlot, forFile, ofSize, bySharer, fileId);
    }

    /**
     * Left holds the failure event and right holds the success event. Exceptions other than
     * StorageAllocationException are not caught and propagate to the caller.
     */
    Either<FileContentAllocationFailed, FileContentAllocated> allocateSpaceForFileContent(IStorageManager storageManager)
    {
        try
        {
            // Reserves ofSize bytes under the slot's id; a return without an exception counts as
            // success.
            storageManager.allocate(
                atStorageSlot.getId(),
                ofSize.getSizeInByte()
            );
        }
        catch (StorageAllocationException storageAllocationException)
        {
            // The failure event keeps the sharer and size but not fileId.
            return Result.fail(
                FileContentAllocationFailed.now(
                    determineError(storageAllocationException),
                    atStorageSlot,
                    fileIdUsedForName,
                    ofSize,
                    bySharer
                )
            );
        }

        return Result.success(
            FileContentAllocated.now(
                atStorageSlot,
                fileIdUsedForName,
                ofSize,
                bySharer,
                fileId
            )
        );
    }

    /**
     * Checks run in order and the first match wins. A message matching none of the three phrases
     * throws IllegalStateException naming the file, which escapes allocateSpaceForFileContent
     * because it is thrown from inside the catch block.
     */
    private FileContentAllocationError determineError(StorageAllocationException storageAllocationException)
    {
        if (contains(
            storageAllocationException,
            "storage is locked"
        ))
        {
            return FileContentAllocationError.STORAGE_IS_LOCKED;
        }

        if (contains(
            storageAllocationException,
            "would exceed the quota"
        ))
        {
            return FileContentAllocationError.NOT_ENOUGH_SPACE_LEFT;
        }

        if (contains(
            storageAllocationException,
            "storage slot already exists"
        ))
        {
            return FileContentAllocationError.STORAGE_SLOT_ALREADY_IN_USE;
        }

        throw new IllegalStateException(
            "Unknown error on space allocation for file with id %s!".formatted(
                fileIdUsedForName
                    .getId()
            )
        );
    }

    private boolean contains(
        StorageAllocationException storageAllocationException,
        String messagePart
    )
    {
        // Lowercased with a fixed English locale so that, e.g., "Storage Is Locked" matches and
        // the result does not depend on the default locale.
        return storageAllocationException
            .getMessage()
            .toLowerCase(Locale.ENGLISH)
            .contains(messagePart);
    }
}
