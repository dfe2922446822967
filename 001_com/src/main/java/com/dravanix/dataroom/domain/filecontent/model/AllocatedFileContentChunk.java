/*
 * Applies the same upload gate as for whole files, but to one chunk of a file identified by its
 * offset. The chunk holds the file id, sharer, size, offset and storage slot. startUploading maps
 * these into a chunk-upload-started event or a chunk-upload-failed event. The object is immutable,
 * so the outcome is carried only by the returned Either.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AllocatedFileContentChunk implements FileContentChunk {

    @NonNull FileId fileIdUsedForName;

    @NonNull SecutransferUserId bySharer;

    @NonNull ChunkSize ofSize;

    /**
     * The offset of this chunk within the file
     */
    @NonNull ChunkOffset withOffset;

    @NonNull FileContentStorageSlotId atStorageSlotId;

    /**
     * The private constructor forces construction through here, and Lombok's generated checks
     * reject null arguments; note the argument order differs from AllocatedFileContent.from, with
     * the file id first and the slot last.
     */
    public static AllocatedFileContentChunk from(
            FileId forFile,
            SecutransferUserId bySharer,
            ChunkSize ofSize,
            ChunkOffset withOffset,
            FileContentStorageSlotId atStorageSlotId
    ) {

        return new AllocatedFileContentChunk(
                forFile,
                bySharer,
                ofSize,
                withOffset,
                atStorageSlotId
        );
    }

    Either<FileContentChunkUploadFailed, FileContentChunkUploadStarted> startUploading(SecutransferUserId uploader) {

        // A mismatch between uploader and sharer fails with USER_NOT_AUTHORIZED_TO_UPLOAD; the
        // failure echoes size and offset so the rejected chunk can be located within its file.
        if (!this.bySharer.equals(uploader)) {
            return Result.fail(FileContentChunkUploadFailed.now(
                    FileContentChunkUploadError.USER_NOT_AUTHORIZED_TO_UPLOAD,
                    this.fileIdUsedForName,
                    this.ofSize,
                    this.withOffset,
                    this.atStorageSlotId
            ));
        }

        // The started event takes the sharer first, while the failure event above takes the file
        // id first, so keep each call's argument order when editing.
        return Result.success(FileContentChunkUploadStarted.now(
                this.bySharer,
                this.fileIdUsedForName,
                this.ofSize,
                this.withOffset,
                this.atStorageSlotId
        ));
    }

}
