/*
 * Immutable chunk of file content whose storage space has not been reserved yet. allocateChunk
 * asks the storage manager to reserve the chunk's size at the slot. It returns a
 * FileContentChunkAllocated event or a FileContentChunkAllocationFailed event whose error is read
 * from the exception message. The private constructor limits creation to the from factory, and
 * request builds the matching request event.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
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
public class AllocatableFileContentChunk implements FileContentChunk
{
    /**
     * Every field is required; Lombok's generated constructor throws NullPointerException on a
     * null argument.
     */
    @NonNull
    FileId fileIdUsedForName;
    @NonNull
    SecutransferUserId bySharer;
    @NonNull
    ChunkSize ofSize;
    @NonNull
    ChunkOffset withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    /**
     * The arguments go straight into the fields in the same order; forFile becomes
     * fileIdUsedForName.
     */
    public static AllocatableFileContentChunk from(
        FileId forFile,
        SecutransferUserId bySharer,
        ChunkSize ofSize,
        ChunkOffset withOffset,
        FileContentStorageSlotId atStorageSlotId
    )
    {
        return new AllocatableFileContentChunk(forFile, bySharer, ofSize, withOffset, atStorageSlotId );
    }

    /**
     * Takes the sharer first, unlike from, which takes the file id first.
     */
    static FileContentChunkAllocationRequested request(SecutransferUserId sharer, FileId fileId, ChunkSize chunkSize, ChunkOffset chunkOffset, FileContentStorageSlotId storageSlotId)
    {
        return FileContentChunkAllocationRequested.now(sharer, fileId, chunkSize, chunkOffset, storageSlotId);
    }

    /**
     * Exceptions other than StorageAllocationException are not caught and reach the caller.
     */
    public Either<FileContentChunkAllocationFailed, FileContentChunkAllocated> allocateChunk(IStorageManager storageManager)
    {
        try
        {
            // Reserves only this chunk's byte count under the slot id; the offset is not passed to
            // the storage manager.
            storageManager.allocate(
                atStorageSlotId.getId(),
                ofSize.getSizeInByte()
            );
        }
        catch (StorageAllocationException storageAllocationException)
        {
            // The failure event carries no sharer; the success event below does.
            return Result.fail(
                FileContentChunkAllocationFailed.now(
                    determineError(storageAllocationException),
                    fileIdUsedForName,
                    ofSize,
                    withOffset,
                    atStorageSlotId
                )
            );
        }

        return Result.success(
            FileContentChunkAllocated.now(
                bySharer,
                fileIdUsedForName,
                ofSize,
                withOffset,
                atStorageSlotId
            )
        );
    }

    /**
     * The first phrase found decides the error, in the order locked, quota, existing slot. Any
     * other message throws IllegalStateException, which leaves allocateChunk because it is thrown
     * inside its catch block.
     */
    private FileContentChunkAllocationError determineError(StorageAllocationException storageAllocationException)
    {
        if (contains(
            storageAllocationException,
            "storage is locked"
        ))
        {
            return FileContentChunkAllocationError.STORAGE_IS_LOCKED;
        }

        if (contains(
            storageAllocationException,
            "would exceed the quota"
        ))
        {
            return FileContentChunkAllocationError.NOT_ENOUGH_SPACE_LEFT;
        }

        if (contains(
            storageAllocationException,
            "storage slot already exists"
        ))
        {
            return FileContentChunkAllocationError.STORAGE_SLOT_ALREADY_IN_USE;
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
        // Lowercasing with Locale.ENGLISH makes the match ignore case the same way whatever the
        // default locale is.
        return storageAllocationException
            .getMessage()
            .toLowerCase(Locale.ENGLISH)
            .contains(messagePart);
    }
}
