/*
 * Describes one chunk of a file's content by its size, offset and storage slot, and downloads it
 * by reading that slot into a caller-supplied output stream. A StorageReadException from the read
 * is matched against known message phrases and turned into a FileContentChunkDownloadError in an
 * Optional. OptionalError.success() is returned when the read does not throw. Instances are built
 * only through the from factory, and their fields never change.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloadError.COULD_NOT_DOWNLOAD_FILE_CONTENT_CHUNK;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloadError.FILE_CONTENT_FOR_CHUNK_NOT_DOWNLOADABLE_YET;
import static com.dravanix.dataroom.domain.filecontent.model.FileContentChunkDownloadError.FILE_CONTENT_FOR_CHUNK_NOT_FOUND;
import static java.util.Locale.ENGLISH;
import static lombok.AccessLevel.PRIVATE;

import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageReadException;

import java.io.OutputStream;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

/**
 * A chunk of file content.
 *
 * Instances of this class are available for download.
 */
@AllArgsConstructor(access = PRIVATE)
@EqualsAndHashCode
@ToString
@Log4j2
public final class DownloadableFileContentChunk implements FileContentChunk {
    // Id of the file that is used for the name
    @NonNull
    @Getter
    private final FileId fileIdUsedForName;

    /**
     * Size of this chunk.
     */
    @NonNull
    @Getter
    private final ChunkSize ofSize;

    /**
     * Position of this chunk within the file, used here only to make the unknown-error message
     * precise.
     */
    @NonNull
    @Getter
    private final ChunkOffset withOffset;

    /**
     * Slot that holds this chunk's bytes; its id, as a string, is the key handed to the storage
     * manager.
     */
    @NonNull
    @Getter
    private final FileContentStorageSlotId atStorageSlotId;

    public static DownloadableFileContentChunk from(FileId forFile, ChunkSize ofSize, ChunkOffset withOffset, FileContentStorageSlotId atStorageSlotId) {
        return new DownloadableFileContentChunk(forFile, ofSize, withOffset, atStorageSlotId);
    }

    /**
     * Package-private, so only callers in this package can start a download. Errors it recognises
     * come back as a value; any other read failure leaves as an IllegalStateException.
     */
    Optional<FileContentChunkDownloadError> downloadFileContentChunk(IStorageManager storageManager, OutputStream contentStream) {
        try {
            // Whatever the storage manager writes goes straight into contentStream, so the caller
            // owns and closes that stream.
            storageManager.read(atStorageSlotId.getId().toString(), contentStream);
        } catch (StorageReadException e) {
            return Optional.of(determineError(e));
        }
        return OptionalError.success();
    }

    /**
     * Checks run in order and the first match wins, so an exception whose message holds both "slot
     * is not committed" and "not found" counts as not downloadable yet. Only the input-stream case
     * is logged.
     */
    private FileContentChunkDownloadError determineError(StorageReadException storageReadException) {
        if (contains(storageReadException, "slot is not committed")) {
            return FILE_CONTENT_FOR_CHUNK_NOT_DOWNLOADABLE_YET;
        } else if (contains(storageReadException, "not found")) {
            return FILE_CONTENT_FOR_CHUNK_NOT_FOUND;
        } else if (contains(storageReadException, "could not create input stream")) {
            log.error("DownloadableFileContentChunk Error:", storageReadException);
            return COULD_NOT_DOWNLOAD_FILE_CONTENT_CHUNK;
        } else {
            // A message matching none of the phrases is treated as a broken assumption rather than
            // a download error, and it names the offset and file id to help locate the chunk.
            throw new IllegalStateException("Unknown error on downloading chunk with offset %s of file with id %s!".formatted(withOffset.getOffsetInByte(), fileIdUsedForName.getId()));
        }
    }

    private boolean contains(StorageReadException storageReadException, String messagePart) {
        // The message is lowercased with the English locale before matching, so the phrases above
        // must be written in lowercase to match at all.
        return storageReadException.getMessage().toLowerCase(ENGLISH).contains(messagePart);
    }
}
