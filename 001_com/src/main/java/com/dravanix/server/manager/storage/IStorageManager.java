/*
 * Defines the service contract for storage slots kept in one or more IStorage backends, each slot
 * holding a content reference and binary content. In StorageManager a slot goes through allocate,
 * which reserves it under the quota, then write, which stores the content and records its
 * fingerprint, then commit. Commit must receive a matching fingerprint before read, copy or
 * getInputStreamForStorageSlot will serve the slot. Locking and the global quota are set on all
 * storages at once.
 */
package com.dravanix.server.manager.storage;

import com.dravanix.server.manager.quota.Quota;
import com.dravanix.service.IService;
import com.dravanix.storage.IStorage;
import com.dravanix.storage.StorageContentReference;
import com.dravanix.storage.exception.StorageAllocationException;
import com.dravanix.storage.exception.StorageCommitException;
import com.dravanix.storage.exception.StorageDeleteException;
import com.dravanix.storage.exception.StorageReadException;
import com.dravanix.storage.exception.StorageWriteException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public interface IStorageManager extends IService {

    String ID = "storageManager";

    /**
     * Suffixes for slot files: dat holds the serialized content reference, bin holds the content,
     * and tmp marks a bin file that has been written but not yet committed.
     */
    String SUFFIX_TMP = "tmp";
    String SUFFIX_DAT = "dat";
    String SUFFIX_BIN = "bin";

    StorageContentReference allocate(long length) throws StorageAllocationException;

    StorageContentReference allocate(UUID storageSlot, long length) throws StorageAllocationException;

    void checkStorageQuota(long length, IStorage storage) throws StorageAllocationException;

    void checkStorageQuota(long length) throws StorageAllocationException;

    void commit(StorageContentReference ref, String fingerprint) throws StorageCommitException;

    StorageContentReference copy(String contentReferenceUuid)
            throws StorageWriteException, StorageAllocationException, StorageCommitException;

    StorageContentReference copy(StorageContentReference contentReference)
            throws StorageWriteException, StorageAllocationException, StorageCommitException;

    void delete(String storageSlotUuid) throws StorageDeleteException;

    String extractStorageSlotUuid(String fileName);

    String[] findAllStorageSlotUuids();

    InputStream getInputStreamForStorageSlot(String storageSlotUuid) throws IOException;

    List<IStorage> getStorages();

    long getTotalAmountOfUsedSpace(IStorage storage);

    /**
     * Signals components that the storage quota needs recalculating; StorageManager only stores
     * the flag and never reads it itself.
     */
    boolean isStorageQuotaDirty();

    void setStorageQuotaDirty(boolean dirty);

    void read(String storageSlotUuid, OutputStream outputStream) throws StorageReadException;

    void removeDiskStorageAfterSuccessfulMigration();

    StorageContentReference resolveContentReference(String contentReferenceUuid);

    void setAllLocked(boolean locked);

    void setGlobalQuota(Quota quota);

    void write(StorageContentReference ref, InputStream inputStream) throws IOException;
}
