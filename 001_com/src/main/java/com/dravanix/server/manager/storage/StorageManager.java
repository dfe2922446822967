/*
 * Mirrors every storage slot across a list of IStorage backends, where each slot has a serialized
 * StorageContentReference saved as uuid.dat and its content saved as uuid.bin. Allocate checks
 * quota and existence and saves the reference to every storage. Write streams the content into
 * each storage's temporary bin name while computing an MD5 fingerprint, then stores that
 * fingerprint on the reference. Commit compares fingerprints, renames the temporary file, marks
 * the reference committed and saves it again. Reads use a single storage picked from the list and
 * refuse uncommitted slots; slots without a dat file are handled as legacy closed/open files.
 */
package com.dravanix.server.manager.storage;

import com.dravanix.io.FingerprintInputStream;
import com.dravanix.server.manager.quota.Quota;
import com.dravanix.storage.DiskStorage;
import com.dravanix.storage.IStorage;
import com.dravanix.storage.MemoryStorage;
import com.dravanix.storage.StorageContentReference;
import com.dravanix.storage.exception.StorageAllocationException;
import com.dravanix.storage.exception.StorageCommitException;
import com.dravanix.storage.exception.StorageDeleteException;
import com.dravanix.storage.exception.StorageReadException;
import com.dravanix.storage.exception.StorageWriteException;
import com.dravanix.util.Assert;
import com.dravanix.util.HashUtil;
import com.dravanix.util.SerializeUtil;

import io.vavr.Tuple2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.util.io.TeeInputStream;

@Log4j2
public class StorageManager implements IStorageManager {

    /**
     * Captures everything before the first dot, so the UUID is read from names such as
     * uuid.bin.tmp.
     */
    private static final Pattern EXTRACT_STORAGE_SLOT_UUID_PATTERN =
            Pattern.compile("^([^.]+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private static final String STORAGE_UUID_NOT_NULL = "Storage slot uuid may not be null or empty!";

    /**
     * Order matters: index 0 is the default for the single-argument quota check, for
     * resolveContentReference and for the piped half of write, and write accepts only one or two
     * entries.
     */
    @Getter
    private final List<IStorage> storages;

    /**
     * Flag informing the components that the storage quota has to be recalculated.
     */
    @Getter
    @Setter
    private boolean storageQuotaDirty;

    /**
     * Keeps the given list itself rather than a copy; removeDiskStorageAfterSuccessfulMigration
     * later removes entries from it, so the list must be modifiable.
     */
    public StorageManager(List<IStorage> storages) {
        this.storages = storages;
    }

    @Override
    public StorageContentReference allocate(long length) throws StorageAllocationException {
        return allocate(UUID.randomUUID(), length);
    }

    /**
     * One reference object is checked and saved storage by storage, so if the second storage fails
     * a check, the first already holds the dat file.
     */
    @Override
    public StorageContentReference allocate(UUID storageSlot, long length) throws StorageAllocationException {

        // Reference that is saved in every storage
        StorageContentReference reference = new StorageContentReference(storageSlot.toString(), length);
        for (IStorage storage : storages) {
            log.debug("Allocating '{} bytes' in storage", length);

            if (storage.isLocked()) {
                throw new StorageAllocationException("Cannot allocate space: Storage is locked!");
            }

            // The dat file is what marks a slot as existing, so a slot that is allocated but never
            // written still blocks reuse of its UUID.
            if (storage.checkFileExists(getDatName(storageSlot.toString()))) {
                throw new StorageAllocationException("Cannot allocate space: storage slot already exists!");
            }

            checkStorageQuota(length, storage);

            saveContentReference(reference, storage);
        }
        return reference;
    }

    private void checkLocked(IStorage storage) throws StorageReadException {
        if (storage.isLocked()) {
            throw new StorageReadException("Cannot read space: Storage is locked!");
        }
    }

    private void checkStorageContentReferenceCommitted(String storageSlotUuid, StorageContentReference internalRef)
            throws StorageReadException {
        if (!internalRef.isCommitted()) {
            throw new StorageReadException("Cannot read from storage slot [" + storageSlotUuid +
                    "]: Slot is not committed. It must be committed before reading can start!");
        }
    }

    /**
     * Checks only the first storage's quota.
     */
    @Override
    public void checkStorageQuota(long length) throws StorageAllocationException {
        checkStorageQuota(length, storages.get(0));
    }

    @Override
    public void checkStorageQuota(long length, IStorage storage) throws StorageAllocationException {
        log.debug("Verifying free quota space for new {} bytes", length);
        long totalAmountOfUsedSpace = getTotalAmountOfUsedSpace(storage);
        // The projected usage is used space plus the request, e.g. 900 used + 200 requested asks
        // the quota about 1100 bytes.
        if (storage.getGlobalQuota().willQuotaBeExeceed(totalAmountOfUsedSpace + length)) {
            throw new StorageAllocationException("Could not allocate " + length + " bytes from storage (used: " +
                    totalAmountOfUsedSpace + " bytes): This would exceed the quota (" +
                    storage.getGlobalQuota().getQuotaAsBytes() + " bytes).", storage.getGlobalQuota().getQuotaAsBytes(),
                    totalAmountOfUsedSpace);
        }
    }

    @Override
    public void commit(StorageContentReference ref, String fingerprint) throws StorageCommitException {
        // ref must already carry a fingerprint, which doWrite sets after writing and copy sets
        // from the source reference.
        Assert.notNullOrEmpty(fingerprint, "Fingerprint may not be null or empty!");
        Assert.notNull(ref, "Reference may not be null!");
        Assert.notNullOrEmpty(ref.getFingerprint(), "Fingerprint of reference may not be null or empty!");

        for (int i = 0; i < storages.size(); i++) {
            IStorage storage = storages.get(i);
            if (storage.isLocked()) {
                throw new StorageCommitException("Cannot commit space: Storage is locked!");
            }

            log.debug("Committing storage reference '{}'", ref);

            // A fingerprint without a recognized hash type gets an MD5 prefix, e.g. abc becomes
            // {MD5}abc; the reassigned value is reused on later iterations.
            if (HashUtil.getHashType(fingerprint) == null) {
                fingerprint = "{" + "MD5" + "}" + fingerprint;
            }

            if (!fingerprint.equals(ref.getFingerprint())) {
                throw new StorageCommitException("Could not commit storage slot [" + ref.getSlotUuid() + "]: " +
                        "Given fingerprint did not match [expected by storage: " + ref.getFingerprint() + ", was by " +
                        "commit caller: " + fingerprint + "]!");
            }

            // The shared ref is marked committed once, and the same object is then saved to every
            // storage, so each dat file records the committed state.
            if (i == 0) {
                ref.commit();
            }
            // The bin file is renamed before the reference is saved, so a failed rename stops the
            // commit.
            commitBinFile(getTemporaryBinaryName(ref.getSlotUuid(), storage), storage);
            saveContentReference(ref, storage);

            log.info("Committed storage reference '{}' successfully.", ref);
        }
    }

    /**
     * Names not ending in .tmp are left untouched; otherwise every .tmp is removed, e.g. x.bin.tmp
     * is moved to x.bin.
     */
    private void commitBinFile(final String tmpFile, IStorage storage) throws StorageCommitException {
        if (!tmpFile.endsWith(".tmp")) {
            return;
        }

        String withoutSuffix = tmpFile.replace(".tmp", "");
        log.debug("Removing suffix {} from file '{}'", SUFFIX_TMP, tmpFile);

        try {
            storage.moveFile(tmpFile, withoutSuffix);
        } catch (StorageWriteException e) {
            log.error("Can't move file '{}'.", tmpFile, e);
            throw new StorageCommitException("Can't move file '" + tmpFile + "'.", e);
        }
    }

    @Override
    public StorageContentReference copy(String contentReferenceUuid)
            throws StorageWriteException, StorageAllocationException, StorageCommitException {
        return copy(resolveContentReference(contentReferenceUuid));
    }

    @Override
    public StorageContentReference copy(StorageContentReference contentReference)
            throws StorageWriteException, StorageAllocationException, StorageCommitException {

        // The new slot gets the same length, encryption algorithm and fingerprint as the source;
        // the copied fingerprint is what lets the commit below match.
        StorageContentReference reference = allocate(contentReference.getLength());
        reference.setEncryptionAlgorithm(contentReference.getEncryptionAlgorithm());
        reference.setFingerprint(contentReference.getFingerprint());

        for (IStorage storage : storages) {
            try {
                // Reads from the source's committed bin name and writes to the new slot's
                // temporary name, so the commit below renames it.
                storage.copyFile(getBinaryName(contentReference.getSlotUuid()),
                        getTemporaryBinaryName(reference.getSlotUuid(), storage));
            } catch (StorageWriteException e) {
                throw new StorageWriteException("Unable to copy storage files.", e);
            }
        }

        commit(reference, contentReference.getFingerprint());

        return reference;
    }

    @Override
    public void delete(String storageSlotUuid) throws StorageDeleteException {
        // Only null is rejected here; an empty UUID passes this check.
        Assert.notNull(storageSlotUuid, STORAGE_UUID_NOT_NULL);

        for (IStorage storage : storages) {

            if (storage.isLocked()) {
                throw new StorageDeleteException("Cannot delete space: Storage is locked!");
            }

            String datName = getDatName(storageSlotUuid);

            // New-format slots lose their bin file (or its tmp form) before the dat file; slots
            // without a dat file are removed as legacy files.
            if (storage.checkFileExists(datName)) {
                deleteBinFile(getBinaryName(storageSlotUuid), storage);
                storage.deleteFileByName(datName);
            } else {
                log.warn("Still using old storage format, which will be not supported anymore in future releases");
                deleteLegacyStorageContent(storageSlotUuid, storage);
            }
        }
    }

    /**
     * Tries uuid.bin first, then uuid.bin.tmp, and deletes whichever exists; if neither exists
     * nothing happens.
     */
    private void deleteBinFile(String binFileName, IStorage storage) {
        if (!storage.checkFileExists(binFileName)) {
            binFileName = getFileName(binFileName, SUFFIX_TMP);
        }
        if (storage.checkFileExists(binFileName)) {
            storage.deleteFileByName(binFileName);
        }
    }

    /**
     * Deletes both legacy names without first checking that they exist.
     */
    private void deleteLegacyStorageContent(String storageSlotUuid, IStorage storage) {
        storage.deleteFileByName(getFileName(storageSlotUuid, "closed"));
        storage.deleteFileByName(getFileName(storageSlotUuid, "open"));
    }

    /**
     * Writes one storage's copy, on the caller's thread or on the background thread created by
     * write. A locked storage surfaces as IllegalStateException and an I/O failure as
     * UncheckedIOException, which write turns back into IOException. The fingerprint can only be
     * read after putFile has drained the stream. In the two-storage case both calls set it on the
     * same ref object.
     */
    private void doWrite(StorageContentReference ref, Tuple2<IStorage, ? extends InputStream> tuple) {
        IStorage storage = tuple._1();
        InputStream stream = tuple._2();

        try {
            ensureStorageNotLocked(stream, storage);
        } catch (StorageWriteException e) {
            throw new IllegalStateException(e);
        }

        String temporaryBinaryName = getTemporaryBinaryName(ref.getSlotUuid(), storage);

        String fingerprint = null;

        log.debug("Creating {} fingerprint stream", "MD5");

        try (FingerprintInputStream fingerprintStream = new FingerprintInputStream(stream, "MD5")) {
            storage.putFile(temporaryBinaryName, fingerprintStream, ref.getLength());

            if (storage instanceof DiskStorage) {
                ((DiskStorage) storage).setEncryptionDetailsOnRef(ref);
            }

            fingerprint = fingerprintStream.getHashString();
        } catch (IOException e) {
            log.error("Failed to write file", e);
            throw new UncheckedIOException(e);
        }

        log.debug("Fingerprint for input stream : {}", fingerprint);
        // The reference is saved with the fingerprint only after a successful write.
        ref.setFingerprint(fingerprint);
        saveContentReference(ref, storage);
    }

    /**
     * Closes the input before failing, and a failed close is only logged so that the lock error is
     * still thrown.
     */
    private void ensureStorageNotLocked(InputStream input, IStorage storage) throws StorageWriteException {
        if (storage.isLocked()) {
            try {
                input.close();
            } catch (IOException e) {
                log.warn("Can't close input stream", e);
            }
            throw new StorageWriteException("Cannot write space: Storage is locked!");
        }
    }

    /**
     * For example, 3f2a.bin.tmp gives 3f2a, while .bin or an empty name has no match and throws.
     */
    @Override
    public String extractStorageSlotUuid(String fileName) {
        Matcher matcher = EXTRACT_STORAGE_SLOT_UUID_PATTERN.matcher(fileName);
        if (matcher.find()) {
            return matcher.group();
        } else {
            throw new IllegalArgumentException(
                    "Could not extract storage slot uuid from file with name '%s'.".formatted(fileName));
        }
    }

    @Override
    public String[] findAllStorageSlotUuids() {
        // UUIDs are concatenated without removing duplicates, so a slot held in two storages
        // appears twice.
        return storages.stream()
                .flatMap(storage -> Stream.of(storage.findAllStorageSlotUuids()))
                .toArray(String[]::new);
    }

    private String getBinaryName(String uuid) {
        return getFileName(uuid, SUFFIX_BIN);
    }

    private String getDatName(String uuid) {
        return getFileName(uuid, SUFFIX_DAT);
    }

    /**
     * Runs of dots collapse to one, e.g. (abc., bin) first forms abc..bin and then becomes
     * abc.bin.
     */
    protected String getFileName(String uuid, String suffix) {
        return "%s.%s".formatted(uuid, suffix).replaceAll("[.]+", ".");
    }

    @Override
    public InputStream getInputStreamForStorageSlot(String storageSlotUuid) throws IOException {
        Assert.notNull(storageSlotUuid, STORAGE_UUID_NOT_NULL);

        // Prefers a MemoryStorage or DiskStorage and falls back to the first entry; if several
        // match, findAny does not promise which one is returned.
        IStorage storage = storages.stream()
                .filter(storage1 -> storage1 instanceof MemoryStorage || storage1 instanceof DiskStorage)
                .findAny()
                .orElse(storages.get(0));
        if (storage.isLocked()) {
            throw new StorageReadException("Cannot read space: Storage is locked!");
        }

        StorageContentReference reference = this.loadContentReference(storageSlotUuid, storage);
        // A missing, empty or unreadable dat file gives null and is reported the same way as an
        // uncommitted slot.
        if (reference != null && reference.isCommitted()) {
            return storage.getFile(getBinaryName(reference.getSlotUuid()), reference.getSlotUuid());
        }
        throw new StorageReadException("Cannot read from storage slot [" + storageSlotUuid +
                "]: Slot is not committed. It must be committed before reading can start!");
    }

    private String getTemporaryBinaryName(String uuid, IStorage storage) {
        return storage.getTemporaryBinaryName(getBinaryName(uuid));
    }

    @Override
    public long getTotalAmountOfUsedSpace(IStorage storage) {
        return storage.getUsedSpace();
    }

    /**
     * Every failure (size lookup, zero size, read error, deserialization error) is logged and
     * returns null instead of throwing, so callers must handle null.
     */
    private StorageContentReference loadContentReference(String uuid, IStorage storage) {

        String datName = getDatName(uuid);

        log.debug("Loading reference dat file '{}'", datName);

        long fileSize;
        try {
            fileSize = storage.getFileSize(datName);
        } catch (Exception e) {
            log.error("Loading of content reference for [{}] failed. Can not calculate size.", datName, e);
            return null;
        }

        if (fileSize == 0) {
            log.warn("Content reference with name [{}] size is 0.", datName);
            return null;
        }

        byte[] contentReferenceContent;
        try {
            contentReferenceContent = storage.getContentReferenceContent(datName);
        } catch (IOException e) {
            log.error("Error reading ContentReference:", e);
            return null;
        }

        try {
            return (StorageContentReference) SerializeUtil.readObject(contentReferenceContent,
                    SerializeUtil.DRAVANIXSerializeableClassNameMatcher.getInstance());
        } catch (ClassNotFoundException | IOException e) {
            log.error("Error creating ContentReference for storage slot {}:", uuid, e);
            return null;
        }
    }

    @Override
    public void read(String storageSlotUuid, OutputStream outputStream) throws StorageReadException {
        Assert.notNull(storageSlotUuid, STORAGE_UUID_NOT_NULL);
        Assert.notNull(outputStream, "Output stream may not be null!");

        IStorage storage = storages.stream()
                .filter(storage1 -> storage1 instanceof MemoryStorage || storage1 instanceof DiskStorage)
                .findAny()
                .orElse(storages.get(0));
        checkLocked(storage);

        StorageContentReference reference = loadContentReference(storageSlotUuid, storage);
        if (reference != null) {
            checkStorageContentReferenceCommitted(storageSlotUuid, reference);
            writeFileToOutputStream(getBinaryName(reference.getSlotUuid()), reference.getSlotUuid(), outputStream,
                    storage);
        } else {
            // Legacy storage format without content reference
            writeFileToOutputStream(getFileName(storageSlotUuid, "closed"), storageSlotUuid,
                    outputStream, storage);
        }
    }

    @Override
    public void removeDiskStorageAfterSuccessfulMigration() {
        log.debug("DiskStorage removed after successful migration");
        // Removes entries from the shared list, so later calls, including write's size check, see
        // fewer storages.
        this.storages.removeIf(DiskStorage.class::isInstance);
    }

    @Override
    public StorageContentReference resolveContentReference(String contentReferenceUuid) {
        // Looks only in the first storage and returns null when its dat file cannot be loaded.
        return loadContentReference(contentReferenceUuid, storages.get(0));
    }

    /**
     * The reference is serialized twice, once as the stream and once to compute its byte length
     * for putFile.
     */
    protected void saveContentReference(StorageContentReference ref, IStorage storage) {
        Assert.notNull(ref, "Storage reference may not be null!");
        Assert.notNullOrEmpty(ref.getSlotUuid(), STORAGE_UUID_NOT_NULL);

        String datName = getDatName(ref.getSlotUuid());

        log.debug("Saving content reference '{}'", ref);
        try (InputStream stream = SerializeUtil.toInputStream(ref)) {
            storage.putFile(datName, stream, SerializeUtil.toByteArray(ref).length);
        } catch (IOException e) {
            log.error("IOException for {}: {}", datName, e);
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void setAllLocked(boolean locked) {
        storages.forEach(storage -> storage.setLocked(locked));
    }

    @Override
    public void setGlobalQuota(Quota quota) {
        storages.forEach(storage -> storage.setGlobalQuota(quota));
    }

    @Override
    public void write(StorageContentReference ref, InputStream input) throws IOException {
        log.debug("Writing content reference {}", ref);

        // Two storages: every byte the tee stream reads for storage 1 is also copied into the
        // pipe, which a separate thread drains into storage 0. The separate thread is needed
        // because the pipe's buffer is bounded, so writing it blocks until the other side reads.
        // Both writes therefore have to run at the same time.
        if (storages.size() == 2) {
            try (PipedInputStream pipedStream = new PipedInputStream();
                 TeeInputStream teeStream = new TeeInputStream(input, new PipedOutputStream(pipedStream))) {
                CompletableFuture<Void> pipedWrite = CompletableFuture.runAsync(
                        () -> doWrite(ref, new Tuple2<>(storages.get(0), pipedStream)),
                        runnable -> new Thread(runnable).start());
                doWrite(ref, new Tuple2<>(storages.get(1), teeStream));
                // Waits for the piped write; join rethrows a background failure as a
                // CompletionException, which the catch below does not unwrap.
                pipedWrite.join();
            } catch (UncheckedIOException e) {
                // Unwraps to the IOException declared by this method.
                throw e.getCause();
            }
        } else if (storages.size() == 1) {
            // With one storage the input is closed once the write finishes.
            try (InputStream stream = input) {
                doWrite(ref, new Tuple2<>(storages.get(0), input));
            } catch (UncheckedIOException e) {
                throw e.getCause();
            }
        } else {
            // Zero or more than two storages are rejected.
            throw new IllegalStateException("Found" + storages.size() + "storages instead of the expected 1-2 storages.");
        }
    }

    /**
     * Checking existence first gives a specific message for a missing file; other errors during
     * open or copy are wrapped. Only the file stream is closed, and the caller's output stream
     * stays open.
     */
    private void writeFileToOutputStream(String fileName, String storageSlotUuid, OutputStream outputStream, IStorage storage)
            throws StorageReadException {
        if (!storage.checkFileExists(fileName)) {
            throw new StorageReadException("Could not read from storage slot [" + storageSlotUuid + "]: Slot file [" +
                    fileName + "] not found! Maybe the storage slot uuid is wrong?");
        }

        try (InputStream file = storage.getFile(fileName, storageSlotUuid)) {
            IOUtils.copy(file, outputStream);
        } catch (Exception e) {
            log.error("Error from IOUtils.copy: ", e);
            throw new StorageReadException("Could not create input stream for storage slot [" + storageSlotUuid + "]!", e);
        }
    }
}
