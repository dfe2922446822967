package com.dravanix.server.init;

import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.IStorage;
import com.dravanix.storage.exception.StorageDeleteException;

import graphql.com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * During startup it is possible that some storage slots requiring manual cleanup to ensure no unused storage slots exist.
 * This component detects incomplete or unused storage slot artifacts in the storage (disk or S3) and removes them based on patterns.<br>
 */
@Order(13)
@Component
@Log4j2
public class StorageCleanupInitializer implements IStartupInitializer {

    private IStorageManager storageManager;
    private IStorage storage;

    @Value("${dravanix.aws.enabled}")
    private boolean s3Enabled;

    @Value("${dravanix.aws.migrate}")
    private boolean s3Migrate;

    @Async
    @Override
    public void init() {
        List<String> slotIds;
        try {
            storageManager.setAllLocked(true);
            slotIds = findIncomplateStorageSlotIds();
        } finally {
            storageManager.setAllLocked(false);
        }
        log.info("Marked #{} storage slots for deletion", CollectionUtils.size(slotIds));
        slotIds.forEach(slotId -> {
            try {
                storageManager.delete(slotId);
            } catch (StorageDeleteException e) {
                log.error("Failed to delete storage with slot {}", slotId, e);
            }
        });
    }

    private List<String> findIncomplateStorageSlotIds() {
        // S3 storage (unless migrating) is checked for missing .bin files, otherwise the disk storage for .tmp files
        List<String> affectedSlots;

        if (s3Enabled && !s3Migrate ) {
            affectedSlots = s3FindSlotIdsWithDatFileButWithoutBinFile();
        } else {
            affectedSlots = diskStorageFindSlotIdsWithTmpFile();
        }
        return affectedSlots;
    }

    @NotNull
    private List<String> diskStorageFindSlotIdsWithTmpFile() {
        return Arrays.stream(storage.getFileNames("*.tmp"))
                .map(fileName -> storageManager.extractStorageSlotUuid(fileName))
                .toList();
    }

    @NotNull
    private List<String> s3FindSlotIdsWithDatFileButWithoutBinFile() {
        // slots that have a .dat file but no .bin file are incomplete
        Set<String> datFiles = new HashSet<>(Arrays.stream(storage.getFileNames("*.dat")).map(fileName -> storageManager.extractStorageSlotUuid(fileName)).toList());
        Set<String> binFiles = new HashSet<>(Arrays.stream(storage.getFileNames("*.bin")).map(fileName -> storageManager.extractStorageSlotUuid(fileName)).toList());
        Set<String> affectedDatFiles = Sets.difference(datFiles, binFiles);
        return affectedDatFiles.stream().toList();
    }

    public void setS3Enabled(boolean s3Enabled) {
        this.s3Enabled = s3Enabled;
    }

    public void setS3Migrate(boolean s3Migrate) {
        this.s3Migrate = s3Migrate;
    }

    @Autowired
    public void setStorage(@Qualifier("storage") IStorage storage) {
        this.storage = storage;
    }

    @Autowired
    public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
        this.storageManager = storageManager;
    }
}
