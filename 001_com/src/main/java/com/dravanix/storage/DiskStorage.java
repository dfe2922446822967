/*
 * Stores files under a home directory, encrypted as AES/CBC/PKCS5Padding, and spreads them into
 * subdirectories named after the first character of each file name; legacy names containing
 * ".open" or ".closed" stay directly under the home. A running total of used bytes is seeded at
 * construction by summing the stored files, and copy, put and delete then adjust it, while move
 * leaves it unchanged. Reading a file first loads and deserializes the slot's ".dat" content
 * reference to choose between a plain, a decrypted and a legacy read. Read and delete failures are
 * logged and turned into null, zero or a no-op, while copy, move and put throw.
 */
package com.dravanix.storage;

import com.dravanix.crypto.aes.AesCbcPkcs5PaddingInputStream;
import com.dravanix.server.manager.quota.Quota;
import com.dravanix.storage.exception.StorageException;
import com.dravanix.storage.exception.StorageWriteException;
import com.dravanix.util.Assert;
import com.dravanix.util.SerializeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of the {@link IStorage} interface, which saves the files or their derivatives on passed home directory
 * on disk.
 */
@Log4j2
public class DiskStorage implements IStorage {

    /**
     * The same IV is passed when encrypting in putFileEncrypted and when decrypting in
     * loadAndDecryptFile, so stored files can be read back only while both paths keep using it.
     */
    private static final byte[] STATIC_STORAGE_IV = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

    /**
     * The home directory of the storage. Contains all the files (or their derivatives)
     */
    private final Path                 storageHome;
    private final SecretKey            secretStorageKey;
    /**
     * Counts the bytes on disk as this instance knows them; after init it is never re-read from
     * disk, so changes made outside these methods are not reflected.
     */
    private final AtomicLong           totalAmountOfUsedSpace              = new AtomicLong(0);
    /**
     * locked and globalQuota are only stored and returned through the accessors; no method of this
     * class reads them.
     */
    @Setter
    @Getter
    private       boolean              locked;
    @Setter
    @Getter
    private       Quota                globalQuota;

    public DiskStorage(Path storageHome, SecretKey secretStorageKey) throws IOException {
        this.storageHome = storageHome;
        this.secretStorageKey = secretStorageKey;
        init();
    }

    /**
     * Files.createDirectory creates only the last path element, so the parent of the home must
     * already exist. A path that exists but is a regular file is rejected. The total is reset
     * before summing, so a repeated init does not add on top of an old value.
     */
    private void init() throws IOException {
        if (!Files.exists(storageHome)) {
            Files.createDirectory(storageHome);
        }
        if (!Files.isDirectory(storageHome)) {
            throw new StorageException("Disk storage home at '%s' is not a directory!".formatted(storageHome));
        }
        this.totalAmountOfUsedSpace.set(0);
        this.totalAmountOfUsedSpace.addAndGet(this.getFileSizeSum("*"));
    }

    private void addUsedSpace(long length) {
        totalAmountOfUsedSpace.addAndGet(length);
    }

    private void removeUsedSpace(long length) {
        log.debug("Removing {} bytes of used space from {} bytes", length, totalAmountOfUsedSpace);
        // Going through accumulateAndGet keeps the subtraction atomic when several threads delete
        // at once.
        totalAmountOfUsedSpace.accumulateAndGet(length, (used, removed) -> used - removed);
    }

    @Override
    public boolean checkFileExists(String fileName) {
        return Files.exists(toFilePath(fileName));
    }

    @Override
    public void copyFile(String fromFileName, String toFileName) throws StorageWriteException {
        // The source is kept, so its size is counted a second time. Files.copy without options
        // fails when the target already exists, and that failure surfaces as
        // StorageWriteException.
        Path fromPath = toFilePath(fromFileName);
        Path toPath = toFilePath(toFileName);
        try {
            Path toParentPath = toPath.getParent();
            if (toParentPath != null) {
                Files.createDirectories(toParentPath);
            }
            Files.copy(fromPath, toPath);
            addUsedSpace(Files.size(fromPath));
        } catch (IOException e) {
            throw new StorageWriteException("Unable to copy storage files.", e);
        }
    }

    @Override
    public byte[] getContentReferenceContent(String datFileName) throws IOException {
        try (InputStream fileStream = loadAndDecryptFile(toFilePath(datFileName))) {
            if (fileStream == null) {
                throw new IOException("Unable to open content reference file " + datFileName);
            }
            return IOUtils.toByteArray(fileStream);
        }
    }

    @Override
    public void moveFile(String fromFileName, String toFileName) throws StorageWriteException {
        // A move keeps the bytes inside the storage, so the used-space total stays the same.
        // Files.move without options fails if the target already exists.
        Path pathFrom = this.toFilePath(fromFileName);
        Path pathTo = this.toFilePath(toFileName);
        try {
            createParentDirectories(pathTo);
            Files.move(pathFrom, pathTo);
        } catch (IOException e) {
            throw new StorageWriteException("Unable to move storage file.", e);
        }
    }

    @Override
    public long getFileSize(String fileName) {
        // Any IOException, such as the one for a missing file, yields 0 after logging.
        Path path = toFilePath(fileName);
        try {
            return Files.size(path);
        } catch (IOException e) {
            log.error("Can not calculate size for file {}.", path, e);
            return 0;
        }
    }

    @Override
    public void deleteFileByName(String fileName) {
        deleteFile(toFilePath(fileName));
    }

    private void deleteFile(Path filePath) {
        // The size is read before deleting because it can no longer be read afterwards. A missing
        // file is only logged and leaves the total untouched; an I/O error is logged and
        // swallowed.
        try {
            if (Files.exists(filePath)) {
                long size = Files.size(filePath);
                Files.delete(filePath);
                log.debug("Storage file '{}' deleted", filePath);
                removeUsedSpace(size);
            } else {
                log.warn("Can not delete storage file {}", filePath);
            }
        } catch (IOException e) {
            log.error("Can not delete file {}: {}", filePath, e);
        }
    }

    @Override
    public InputStream getFile(String fileName, String storageSlotUuid) {
        // The slot's ".dat" reference decides how the file is read: without a reference, only
        // legacy ".closed" names are opened raw from the home; with an encrypted reference, the
        // file is decrypted while it is read; otherwise it is opened raw from its subdirectory.
        StorageContentReference storageContentReference = this.loadStorageContentReferenceBySlot(storageSlotUuid);
        try {
            if (storageContentReference == null) {
                if (fileName.contains(".closed")) {
                    Path filePath = storageHome.resolve(fileName);
                    log.debug("Trying to load storage content with old format (pre 1.1.4.3) for file {}", filePath);
                    log.warn("Still using old storage format, which will be not supported anymore in future releases");
                    return Files.newInputStream(filePath);
                } else {
                    log.debug("Storage Slot cannot be read from: no .dat file exists for slot '{}' and it's not from old storage format", storageSlotUuid);
                    return null;
                }
            } else if (storageContentReference.isEncrypted()) {
                Path filePath = toFilePath(fileName);
                log.debug("Trying to load and decrypt storage content for file {}", filePath);
                return loadAndDecryptFile(filePath);
            } else {
                Path filePath = toFilePath(fileName);
                log.debug("Trying to load unencrypted storage content for file {}", filePath);
                return Files.newInputStream(filePath);
            }
        } catch (IOException e) {
            log.error("Failed to load File of storage slot [{}]", storageSlotUuid);
            return null;
        }
    }

    /**
     * A missing ".dat" file ends here as null: newInputStream fails, loadAndDecryptFile returns
     * null, getContentReferenceContent then throws IOException, and that exception is caught
     * below.
     */
    private StorageContentReference loadStorageContentReferenceBySlot(String slotUuid) {
        try {
            // For slot "abc" the reference is read from "abc.dat", which toFilePath places at
            // home/a/abc.dat; deserialization goes through the class-name matcher handed to
            // SerializeUtil.
            return (StorageContentReference) SerializeUtil.readObject(
                    getContentReferenceContent("%s.%s".formatted(slotUuid, "dat")),
                    SerializeUtil.DRAVANIXSerializeableClassNameMatcher.getInstance()
            );
        } catch (ClassNotFoundException | IOException e) {
            log.error("Error creating ContentReference:", e);
            return null;
        }
    }

    /**
     * Load the File into a stream, that unencrypts the streamed content, while its read on the fly.
     */
    private InputStream loadAndDecryptFile(Path filePath) {
        // Returns null instead of throwing when the file cannot be opened;
        // getContentReferenceContent turns that null into an IOException, while getFile passes it
        // on to its caller.
        try {
            return AesCbcPkcs5PaddingInputStream.build(Files.newInputStream(filePath), Cipher.DECRYPT_MODE, secretStorageKey, STATIC_STORAGE_IV);
        } catch (IOException e) {
            log.error("Failed to load File {}", filePath, e);
            return null;
        }
    }

    @Override
    public void putFile(String fileName, InputStream input, long contentLength) throws IOException {
        // Only an existing ".dat" file is treated as overwritten, so only its old size is
        // subtracted: replacing a 48-byte reference with a 64-byte one adds 16. The added size is
        // measured on the written, encrypted file.
        long previousSize = 0;
        if (fileName.endsWith(".dat") && this.checkFileExists(fileName)) {
            previousSize = getFileSize(fileName);
        }
        addUsedSpace(Files.size(putFileEncrypted(fileName, input)) - previousSize);
    }

    /**
     * Will output an encrypted file with the help of an {@link AesCbcPkcs5PaddingInputStream}.
     *
     * @return path of the newly created file
     * @throws IOException Thrown in case the file could not be saved
     */
    private Path putFileEncrypted(String name, InputStream input) throws IOException {
        Path filePath = toFilePath(name);
        createParentDirectories(filePath);
        // Both streams are closed by try-with-resources, also when copying fails partway.
        try (
                InputStream inputStream = AesCbcPkcs5PaddingInputStream.build(input, Cipher.ENCRYPT_MODE, secretStorageKey, STATIC_STORAGE_IV);
                FileOutputStream fileOutputStream = new FileOutputStream(filePath.toFile())
        ) {
            IOUtils.copyLarge(inputStream, fileOutputStream);
            return filePath;
        }
    }

    /**
     * Parent directories are created only when the file does not exist yet; an existing target
     * skips the call.
     */
    private void createParentDirectories(Path file) throws IOException {
        if (!Files.exists(file)) {
            Path parent = file.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
        }
    }

    /**
     * Sums File.length over every match; with "*" this covers all files in the first-level
     * subdirectories.
     */
    long getFileSizeSum(String matcher) {
        return this.getFilesByMatcher(matcher)
                   .stream()
                   .map(File::length)
                   .mapToLong(Long::longValue)
                   .sum();
    }

    @Override
    public String[] getFileNames(String matcher) {
        Set<String> names = this.getFilesByMatcher(matcher).stream().map(file -> file.getName().replaceAll("[0-9a-z]/", "")).collect(Collectors.toSet());
        return Arrays.copyOf(names.toArray(), names.size(), String[].class);
    }

    /**
     * Only files lying directly inside the home's immediate subdirectories are examined; files
     * straight under the home, where legacy names resolve, and deeper levels are not listed. The
     * quoted regex for "*.dat" is \Q\E.*\Q.dat\E, so "abc.dat" matches and "abc.dat.tmp" does not,
     * because matches needs the whole name.
     */
    private Set<File> getFilesByMatcher(String matcher) {
        Set<File> matches = new HashSet<>();

        // Quote the matcher with '\Q' and '\E' so that only '*' acts as a wildcard
        String regex = ("\\Q" + matcher + "\\E").replace("*", "\\E.*\\Q");

        File       homeDir = storageHome.toFile();
        File[]     files   = homeDir.listFiles(File::isDirectory);
        // listFiles returns null on an I/O error, which is treated here as an empty directory.
        if (files == null) {
            files = new File[0];
        }
        for (File subdirectory : files) {
            File[] foundFiles = subdirectory.listFiles();
            if (foundFiles == null) {
                foundFiles = new File[0];
            }
            for (File file : foundFiles) {
                if (file.getName().matches(regex)) {
                    matches.add(file);
                }
            }
        }
        return matches;
    }

    @Override
    public String[] findAllStorageSlotUuids() {
        // Slot UUIDs are the ".dat" file names without the extension; the set drops duplicates.
        Set<String> matches = this.getFilesByMatcher("*.dat")
                                  .stream()
                                  .map(file -> file.getName().replaceAll(".dat", ""))
                                  .collect(Collectors.toSet());
        return Arrays.copyOf(matches.toArray(), matches.size(), String[].class);
    }

    @Override
    public long getUsedSpace() {
        return totalAmountOfUsedSpace.get();
    }

    private Path toFilePath(String fileName) {
        if (fileName.contains(".open") || fileName.contains(".closed")) {
            log.warn("Still using old storage format, which will be not supported anymore in future releases");
            return storageHome.resolve(fileName);
        } else {
            // Non-legacy names go to a subdirectory named after their first character, so
            // "abc123.dat" becomes home/a/abc123.dat; an empty name makes charAt(0) throw
            // StringIndexOutOfBoundsException.
            char firstChar = fileName.charAt(0);
            return storageHome.resolve(String.valueOf(firstChar)).resolve(fileName);
        }
    }

    /**
     * Set encryption specific details on the content reference, that are needed to decrypt when unserializing them again.
     */
    public void setEncryptionDetailsOnRef(StorageContentReference ref) {
        Assert.notNull(ref, "Storage content reference must not be null in order do set encryption.");
        ref.setEncryptionAlgorithm("AES/CBC/PKCS5Padding");
        log.debug("Setting encryption information on content reference '{}'", ref);
    }

    /**
     * The new naming format for temporary files, that are uploaded through the binary stream for a tempFile.
     *
     * @param currentName The current name of the file
     * @return Temporary name variant, that doesn't end with the content reference name
     */
    @Override
    public String getTemporaryBinaryName(String currentName) {
        // Runs of dots collapse to one: "abc" becomes "abc.tmp", and "abc." becomes "abc..tmp" and
        // then "abc.tmp"; dots inside currentName collapse too, so "a..b" gives "a.b.tmp".
        return "%s.%s".formatted(currentName, "tmp").replaceAll("[.]+", ".");
    }

}
