/*
 * Builds the event that marks an end-to-end encrypted file's encryption metadata as registered.
 * The factory stamps the current time, each instance gets a fresh random event id, and the
 * aggregate id comes from the file id.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The encryption metadata of an end-to-end encrypted file has been registered.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileEncryptionMetadataRegistered implements FileEncryptionMetadataEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    FileId fileId;

    public static FileEncryptionMetadataRegistered now(final FileId fileId) {
        return new FileEncryptionMetadataRegistered(UniformPreciseTime.now(), fileId);
    }
}
