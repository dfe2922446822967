package com.dravanix.storage;

import com.dravanix.server.manager.quota.Quota;
import com.dravanix.storage.exception.StorageWriteException;

import java.io.IOException;
import java.io.InputStream;

public interface IStorage {

    /**
     * Check whether a file exists at the location specified by the fileName.
     *
     * @param fileName The filename of the file used for the content reference data binary
     * @return either true or false, whether the file exists or not.
     */
    boolean checkFileExists(String fileName);

    /**
     * Copy a file to another location.
     */
    void copyFile(String oldFileName, String newFileName) throws StorageWriteException;

    byte[] getContentReferenceContent(String datFileName) throws IOException;

    void moveFile(String oldFileName, String newFileName) throws StorageWriteException;

    /**
     * Delete a file form storage
     *
     * @param fileName The name or full path of the file to delete.
     */
    void deleteFileByName(String fileName);

    /**
     * Get the stream representing a file.
     *
     * @param fileName        The filename of the file used for the content reference data binary
     * @param storageSlotUuid The UUID of the content reference used to resolve somewhere else, if file is encrypted.
     * @return A new Stream for the opened file, or null if it cannot be loaded.
     */
    InputStream getFile(String fileName, String storageSlotUuid);

    /**
     * Get the size of the file in bytes specified by the filename.
     *
     * @param fileName The filename of the file used for the content reference data binary
     * @return The size in bytes.
     */
    long getFileSize(String fileName);

    /**
     * Stores a file.
     *
     * @param fileName      The file name under which the new file should be stored.
     * @param fileInputsStream the {@link InputStream} holding the file's contents.
     * @param contentLength the length of the file in bytes
     */
    void putFile(String fileName, InputStream fileInputsStream, long contentLength) throws IOException;

    String[] getFileNames(String start);

    /**
     * Method to resolve all file names associated with storage slots.
     *
     * @return Array containing all Storage Slot UUIDs
     */
    String[] findAllStorageSlotUuids();

    /**
     * Get an overview over the used storage space.
     *
     * @return The amount of used space in bytes of the current storage.
     */
    long getUsedSpace();

    /**
     * The new naming format for temporary files, that are uploaded through the binary stream for a tempFile.
     *
     * @param currentName The current name of the file
     * @return Temporary name variant, that doesn't end with the content reference name
     */
    String getTemporaryBinaryName(String currentName);

    /**
     * Whether the storage is locked.
     *
     * @return the lock state
     */
    boolean isLocked();

    void setLocked(boolean locked);

    Quota getGlobalQuota();

    void setGlobalQuota(Quota quota);

}
