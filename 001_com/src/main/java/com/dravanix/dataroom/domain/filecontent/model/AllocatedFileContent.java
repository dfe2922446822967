/*
 * Holds a file's content tied to a storage slot, together with the file id, size and sharing user,
 * and decides who may start uploading it. Instances come only from the static factory.
 * startUploading turns the held values into either a failure event or an upload-started event and
 * leaves this immutable object unchanged.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

/**
 * File content that has been allocated in a storage slot and can be uploaded by its sharer.
 */
@Value
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AllocatedFileContent implements FileContent {

    @NonNull FileContentStorageSlotId atStorageSlot;

    @NonNull FileId fileIdUsedForName;

    @NonNull FileSize ofSize;

    @NonNull SecutransferUserId bySharer;


    public static AllocatedFileContent from(
            FileContentStorageSlotId atStorageSlotId,
            FileId forFile,
            FileSize ofSize,
            SecutransferUserId bySharer
    ) {
        return new AllocatedFileContent(
                atStorageSlotId,
                forFile,
                ofSize,
                bySharer
        );
    }


    Either<FileContentUploadFailed, FileContentUploadStarted> startUploading(SecutransferUserId uploader) {

        // Only the sharer recorded at allocation may upload; any other user gets
        // USER_NOT_AUTHORIZED_TO_UPLOAD, reported with the slot and file id so the rejected
        // content can be traced.
        if (!this.bySharer.equals(uploader)) {
            return Result.fail(FileContentUploadFailed.now(
                    FileContentUploadError.USER_NOT_AUTHORIZED_TO_UPLOAD, this.atStorageSlot, this.fileIdUsedForName
            ));
        }

        return Result.success(FileContentUploadStarted.now(
                this.atStorageSlot,
                this.fileIdUsedForName,
                this.ofSize,
                this.bySharer
        ));
    }
}
