package com.dravanix.server.init;

import com.amazonaws.AmazonClientException;
import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.DiskStorage;
import com.dravanix.storage.IStorage;
import com.dravanix.storage.StorageContentReference;
import com.dravanix.util.Assert;
import com.dravanix.util.SerializeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.SecretKey;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.time.StopWatch;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Copies every disk-storage file to S3 storage, skipping names already in S3. It then clears the
 * migrate flag and removes the disk storage from the storage manager.
 */
@Log4j2
@Order(value = 10)
@Component
public class MoveToS3StorageInitializer implements IStartupInitializer {

    /**
     * Counts only files actually uploaded. Skipped, empty, unreadable or failed files are not
     * counted, so it can end up lower than amountOfFilesToBeMigrated.
     */
    private final AtomicInteger alreadyMigratedFilesCount = new AtomicInteger(0);

    @Value("${dravanix.storage.home}")
    private Path storageHome;

    @Value("${dravanix.aws.migrate}")
    private boolean migrate;

    @Value("${dravanix.aws.enabled}")
    private boolean awsEnabled;
    //For ui feedback. Successful Migrations are counted with "alreadyMigratedFilesCount".
    @Getter
    private Integer amountOfFilesToBeMigrated = 0;
    /**
     * Milliseconds since the loop started. It is refreshed after each file so the getters show
     * progress while the async run continues.
     */
    @Getter
    private long elapsedTimeSinceStartOfMigration = 0L;
    @Getter
    private long usedDiskSpace = 0L;
    @Getter
    private long usedS3Space = 0L;

    private final IConfigManager configManager;
    private final IStorage s3Storage;
    private final IStorageManager storageManager;

    public MoveToS3StorageInitializer(IConfigManager configManager, IStorage s3Storage,
                                       @Qualifier("storageManager") IStorageManager storageManager) {
        this.configManager = configManager;
        this.s3Storage = s3Storage;
        this.storageManager = storageManager;
    }

    /**
     * Calculate file size for a given file. For .dat files the size is the length of the contentReference content,
     * otherwise the length stored in the deserialized contentReference object is used.
     *
     * @param source           Disk storage which keeps the currently checked file.
     * @param fileName         Name of the file to read from.
     * @param storageSlotUuid  Uuid of storage slot which contains the current file.
     * @return Size of given file in bytes.
     * @throws IOException            If file stream can't be read.
     * @throws ClassNotFoundException If FileSlot (contentReference) could not be created.
     */
    private long getFileSize(DiskStorage source, String fileName, String storageSlotUuid) throws IOException, ClassNotFoundException {
        // The size always comes from the slot's .dat entry, even when the file being migrated is
        // the .bin or .tmp one.
        byte[] contentReferenceContent = source.getContentReferenceContent(storageSlotUuid + ".dat");
        Assert.notNull(contentReferenceContent, "Can't find the contentReference for storageSlot [" + storageSlotUuid + "]");

        final long length;

        // Any name ending in "dat" is measured as the raw byte count of the .dat entry. Every
        // other file uses the length stored in the deserialized reference.
        if (fileName.endsWith("dat")) {
            length = contentReferenceContent.length ;
        } else {
            StorageContentReference contentReference = (StorageContentReference) SerializeUtil.readObject(contentReferenceContent, SerializeUtil.DRAVANIXSerializeableClassNameMatcher.getInstance());
            Assert.notNull(contentReference, "contentReference can't be null");
            length = contentReference.getLength() ;
        }
        return length;
    }

    @Override
    public boolean enabled() {
        // Runs only when both the migrate flag and AWS storage are enabled.
        return migrate && awsEnabled;
    }

    /**
     * This initializer moves the files from the disk storage together with its contentReference and metadata contained in a
     * dat File to an s3 storage. Note that this assumes the disk storage is enabled as well as the s3 aws storage.
     * After all files were processed it removes the disk storage.
     *
     * @throws IOException If the disk storage can't be initialized or read.
     */
    @Override
    @Async
    public void init() throws IOException {
        // Throws IllegalStateException when no secret key is configured, before any file is
        // touched.
        DiskStorage source = initDiskStorage();
        // Captured once, before any file is copied.
        usedDiskSpace = source.getUsedSpace();
        log.info("Start to copy files from disk storage to s3 storage.");

        StopWatch stopWatch = StopWatch.createStarted();
        String[] fileNames = source.getFileNames("*");
        amountOfFilesToBeMigrated = fileNames.length;
        for (String fileName : fileNames) {
            // The check is by name only, so a rerun resumes: names already present in S3 are
            // skipped and not counted.
            if (s3Storage.checkFileExists(fileName)) {
                log.warn("File '{}' already exists in S3 Storage and will not be migrated again.", fileName);
            } else {
                migrateFileToS3Storage(source, fileName);
            }
            elapsedTimeSinceStartOfMigration = stopWatch.getTime();
            // S3 usage is queried again after every file, including skipped ones.
            usedS3Space = s3Storage.getUsedSpace();
        }

        //Deactivate the migration if no exception is thrown before
        //The currently running process will still continue.
        configManager.saveValue("dravanix.aws.migrate", false);

        //Remove DiskStorage from the StorageManager
        storageManager.removeDiskStorageAfterSuccessfulMigration();
        // Stopped after the disk storage removal, so the logged time includes it.
        stopWatch.stop();

        log.info("Copied #{} files from Disk Storage to S3 Storage in #{} ms.", alreadyMigratedFilesCount.get(), stopWatch.getTime());
    }

    /**
     * Creates the disk storage using the secret storage key found in the config.
     *
     * @return The disk storage.
     * @throws IOException If the disk storage can't be created.
     */
    private DiskStorage initDiskStorage() throws IOException {
        SecretKey secretKey = configManager.findValue("dravanix.storage.secretkey");
        if (secretKey == null) {
            throw new IllegalStateException("No secret storage key found for disk storage!");
        }
        return new DiskStorage(storageHome, secretKey);
    }

    /**
     * This method derives the storage slot uuid from the fileName by removing its ending, reads the file from the
     * disk storage and uploads it using the putFile() method.
     *
     * @param source Disk storage which keeps the file.
     * @param fileName Name of the file to read from.
     */
    private void migrateFileToS3Storage(final DiskStorage source, final String fileName) {
        // All "bin", "dat" and "tmp" substrings and all dots are stripped, e.g. "1234.bin" and
        // "1234.dat" both give "1234". That way a data file and its .dat entry resolve to the same
        // slot.
        final String storageSlotUuid = fileName.replace("bin", "")
                .replace("dat", "")
                .replace("tmp", "")
                .replace(".", "");
        // A null stream means nothing to read; the file is skipped without a log entry and not
        // counted.
        try (InputStream file = source.getFile(fileName, storageSlotUuid)) {
            if (file != null) {
                final long fileSize = getFileSize(source, fileName, storageSlotUuid);
                // Zero-length files are not uploaded and not counted.
                if (fileSize > 0L) {
                    log.debug("Writing file '{}' to S3 Storage..", fileName);
                    s3Storage.putFile(fileName, file, fileSize);
                    alreadyMigratedFilesCount.incrementAndGet();
                    log.info("Migrated '{}' from Disk Storage to S3 Storage.", fileName);
                } else {
                    log.warn("Unencrypted File {} to migrate has size 0 bytes. Nothing to migrate.", fileName);
                }
            }
        }
        catch (IOException | AmazonClientException e) {
            // A read or upload error stops the migration, so the migrate flag stays set and the
            // disk storage is kept for a later run.
            log.error("Can't move file '{}' to S3 Storage.", fileName, e);
            throw new IllegalStateException(e);
        } catch (Exception e) {
            log.error("Unexpected Error occurred when transferring file: {}", fileName, e);
        }
    }

    public void setAwsEnabled(boolean awsEnabled) {
        this.awsEnabled = awsEnabled;
    }

    public void setMigrate(boolean migrate) {
        this.migrate = migrate;
    }

    public void setStorageHome(Path storageHome) {
        this.storageHome = storageHome;
    }

    /**
     * Returns the live counter itself, so callers see later increments.
     */
    public AtomicInteger getAlreadyMigratedFilesCount() {
        return this.alreadyMigratedFilesCount;
    }

    public boolean isMigrate() {
        return this.migrate;
    }
}
