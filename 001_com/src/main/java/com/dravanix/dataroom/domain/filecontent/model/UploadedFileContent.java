/*
 * Represents file content already written to its slot and performs the finalize step. It resolves
 * the slot id to a storage content reference and commits that reference with its own fingerprint.
 * It then returns either a failure event or a finalized event carrying the same slot, file id and
 * size.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError.FILE_CONTENT_COULD_NOT_BE_FINALIZED;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError.STORAGE_SLOT_NOT_FOUND;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageCommitException;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@EqualsAndHashCode
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UploadedFileContent implements FileContent {

    @NonNull
    FileContentStorageSlotId atStorageSlot;
    @NonNull
    FileId fileIdUsedForName;
    @NonNull
    FileSize ofSize;

    /**
     * This is the only factory, and Lombok's NonNull checks reject null arguments.
     */
    public static UploadedFileContent from(FileContentStorageSlotId storageCoordinates, FileId fileId, FileSize fileSize) {
        return new UploadedFileContent(storageCoordinates, fileId, fileSize);
    }

    Either<FileContentUploadFailed, FileContentFinalized> finalizeFileContent(IStorageManager storageManager) {

        var storageContentReferenceOrNull = Optional.ofNullable(storageManager.resolveContentReference(atStorageSlot.getId()
                .toString()));
        // A slot that no longer resolves is reported as slot-not-found rather than as a finalize
        // error.
        if (storageContentReferenceOrNull.isEmpty()) {
            return Result.fail(
                    FileContentUploadFailed.now(STORAGE_SLOT_NOT_FOUND, atStorageSlot, fileIdUsedForName)
            );
        }
        var storageContentReference = storageContentReferenceOrNull.get();
        try {
            // The fingerprint passed to commit is read from the same reference being committed.
            storageManager.commit(storageContentReference, storageContentReference.getFingerprint());
        }
        catch(StorageCommitException e) {
            return Result.fail(
                    FileContentUploadFailed.now(FILE_CONTENT_COULD_NOT_BE_FINALIZED, atStorageSlot, fileIdUsedForName)
            );
        }

        return Result.success(
                FileContentFinalized.now(atStorageSlot, fileIdUsedForName, ofSize)
        );
    }
}
