/*
 * Immutable handle to a whole file's content in storage. It copies the bytes into a stream and
 * turns storage read failures into download errors. The storage slot's id, as a string, is the key
 * passed to the storage manager. The file id appears only in the exception thrown for an
 * unrecognised failure.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageReadException;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class DownloadableFileContent implements FileContent {

  public static DownloadableFileContent from(FileContentStorageSlotId atStorageSlot,
                                             FileId fileIdUsedForName,
                                             FileSize ofSize) {
    return new DownloadableFileContent(atStorageSlot, fileIdUsedForName, ofSize);
  }

  @NonNull FileContentStorageSlotId atStorageSlot;
  @NonNull FileId fileIdUsedForName;
  @NonNull FileSize ofSize;

  /**
   * Returns an empty Optional when the read finishes without StorageReadException. Only that
   * exception type is caught here.
   */
  Optional<FileContentDownloadError> downloadFileContent(IStorageManager storageManager, OutputStream contentStream) {
    try {
      storageManager.read(atStorageSlot.getId().toString(), contentStream);
    } catch (StorageReadException storageReadException) {
      return OptionalError.fail(determineError(storageReadException));
    }
    return OptionalError.success();
  }

  private FileContentDownloadError determineError(StorageReadException storageReadException) {
    // The checks run in this order, and the first match wins. For example, a message containing
    // both "slot is not committed" and "not found" maps to FILE_CONTENT_NOT_DOWNLOADABLE_YET.
    if (contains(storageReadException, "slot is not committed")) {
      return FileContentDownloadError.FILE_CONTENT_NOT_DOWNLOADABLE_YET;
    }
    if (contains(storageReadException, "not found")) {
      return FileContentDownloadError.FILE_CONTENT_NOT_FOUND;
    }
    if (contains(storageReadException, "could not create input stream")) {
      return FileContentDownloadError.COULD_NOT_DOWNLOAD_FILE_CONTENT;
    }
    // A read failure whose message matches none of the three phrases gets no error result; this
    // exception propagates out of downloadFileContent instead.
    throw new IllegalStateException("Unknown error on downloading file with id %s!".formatted(fileIdUsedForName.getId()));
  }

  private boolean contains(StorageReadException storageReadException, String errorMessagePart) {
    // Lower-cased with a fixed English locale, so the matching does not depend on the server's
    // default locale.
    String errorMessage = storageReadException.getMessage().toLowerCase(Locale.ENGLISH);
    return errorMessage.contains(errorMessagePart);
  }
}
