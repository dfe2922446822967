/*
 * Holds the slot, file id and announced size of content that has not been written yet, and
 * performs the write step of a file upload. It resolves the slot id to a storage content
 * reference, writes the stream there, and returns either a failure event or an uploaded event
 * carrying the same three values.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError.FILE_CONTENT_COULD_NOT_BE_WRITTEN;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError.STORAGE_SLOT_NOT_FOUND;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;

import io.vavr.control.Either;

import java.io.InputStream;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@EqualsAndHashCode
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UploadableFileContent implements FileContent {

    @NonNull
    FileContentStorageSlotId atStorageSlot;
    @NonNull
    FileId fileIdUsedForName;
    @NonNull
    FileSize ofSize;

    /**
     * This is the only way to construct the type, and Lombok's NonNull checks reject a null value
     * for any of the three arguments.
     */
    public static UploadableFileContent from(FileContentStorageSlotId storageCoordinates, FileId fileId, FileSize fileSize) {
        return new UploadableFileContent(storageCoordinates, fileId, fileSize);
    }

    Either<FileContentUploadFailed, FileContentUploaded> uploadFileContent(IStorageManager storageManager, InputStream contentStream) {

        // The slot is looked up by the string form of its id, and a null reference means the slot
        // is unknown, which is reported as slot-not-found.
        var storageContentReferenceOrNull = Optional.ofNullable(storageManager.resolveContentReference(atStorageSlot.getId().toString()));
        if (storageContentReferenceOrNull.isEmpty()) {
            return Result.fail(
                    FileContentUploadFailed.now(STORAGE_SLOT_NOT_FOUND, atStorageSlot, fileIdUsedForName)
            );
        }

        var storageContentReference = storageContentReferenceOrNull.get();

        try {
            storageManager.write(storageContentReference, contentStream);
        } catch (Exception e) {
            return Result.fail(
                    FileContentUploadFailed.now(FILE_CONTENT_COULD_NOT_BE_WRITTEN, atStorageSlot, fileIdUsedForName)
            );
        }
        // The size here is the announced one; the caller compares it with the bytes actually read.
        return Result.success(
                FileContentUploaded.now(atStorageSlot, fileIdUsedForName, ofSize)
        );
    }
}
