/*
 * Describes a chunk waiting to be written: the file it belongs to, its size, its offset and its
 * storage slot. Its one operation resolves the slot to a storage content reference, writes the
 * chunk stream to it, and returns either a failure event or an uploaded event. Both events carry
 * the same four values, so the caller can record the outcome against the same chunk.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError.FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError.STORAGE_SLOT_NOT_FOUND;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.server.manager.storage.IStorageManager;

import io.vavr.control.Either;

import java.io.InputStream;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

/**
 * As a value type, its equality and string form cover all four fields.
 */
@EqualsAndHashCode
@ToString
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UploadableFileContentChunk implements FileContentChunk {

    @NonNull
    FileId fileIdUsedForName;
    @NonNull
    ChunkSize ofSize;
    @NonNull
    ChunkOffset withOffset;
    @NonNull
    FileContentStorageSlotId atStorageSlotId;

    /**
     * Lombok's NonNull makes the private constructor reject null for any argument.
     */
    public static UploadableFileContentChunk from(FileId fileIdUsedForName, ChunkSize ofSize, ChunkOffset withOffset, FileContentStorageSlotId atStorageSlotId) {
        return new UploadableFileContentChunk(fileIdUsedForName, ofSize, withOffset, atStorageSlotId);
    }

    /**
     * This method is package-private and is called by the upload service with a stream that the
     * service counts.
     */
    Either<FileContentChunkUploadFailed, FileContentChunkUploaded> uploadChunkForFileContent(final IStorageManager storageManager, final InputStream contentChunkStream) {

        // The storage reference is looked up by the string form of the slot id alone; the offset
        // is not passed to the lookup or to the write.
        var storageContentReferenceOrNull = Optional.ofNullable(storageManager.resolveContentReference(atStorageSlotId.getId()
                .toString()));
        if (storageContentReferenceOrNull.isEmpty()) {
            return Result.fail(
                    FileContentChunkUploadFailed.now(
                            STORAGE_SLOT_NOT_FOUND,
                            fileIdUsedForName,
                            ofSize,
                            withOffset,
                            atStorageSlotId
                    )
            );
        }

        var storageContentReference = storageContentReferenceOrNull.get();

        try {
            storageManager.write(storageContentReference, contentChunkStream);
        } catch (Exception e) {
            return Result.fail(
                    FileContentChunkUploadFailed.now(
                            FILE_CONTENT_CHUNK_COULD_NOT_BE_WRITTEN,
                            fileIdUsedForName,
                            ofSize,
                            withOffset,
                            atStorageSlotId
                    )
            );
        }
        // The event reports the announced size; the caller checks whether that many bytes were
        // actually read.
        return Result.success(
                FileContentChunkUploaded.now(fileIdUsedForName, ofSize, withOffset, atStorageSlotId)
        );
    }
}
