package com.dravanix.server.cron;

import com.dravanix.dataroom.domain.filecontent.infrastructure.FileContentChunkRepository;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.server.persistence.misc.ISegmentRepository;
import com.dravanix.storage.exception.StorageDeleteException;

import java.util.UUID;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The reverse of the storage cleanup: instead of deleting the storage of expired file nodes, it
 * walks the storage slots and deletes every slot that neither a segment nor a data room file chunk
 * (FILECONTENTCHUNK) refers to any more. It is started through the API (see
 * StorageCleanupApiService), not by a trigger.
 */
@Component
@DisallowConcurrentExecution
@Log4j2
public class ReverseStorageCleanup extends AbstractExecuteCronBean {

    private IStorageManager storageManager;

    private ISegmentRepository segmentRepository;

    private FileContentChunkRepository fileContentChunkRepository;

    @Override
    public void doExecute() {
        final String[] storageSlotUuids = storageManager.findAllStorageSlotUuids();
        log.info("Reverse storage cleanup: checking {} storage slots", storageSlotUuids.length);

        int deletedSlots = 0;
        for (final String storageSlotUuid : storageSlotUuids) {
            if (segmentRepository.existsBySlotUuid(storageSlotUuid)
                    || fileContentChunkRepository.existsBySlotId(UUID.fromString(storageSlotUuid))) {
                continue;
            }
            try {
                storageManager.delete(storageSlotUuid);
                deletedSlots++;
                log.debug("Reverse storage cleanup: deleted unreferenced storage slot {}", storageSlotUuid);
            } catch (final StorageDeleteException e) {
                log.warn("Reverse storage cleanup: could not delete storage slot {}", storageSlotUuid, e);
            }
        }
        log.info("Reverse storage cleanup: finished, deleted {} unreferenced storage slots", deletedSlots);
    }

    @Autowired
    public void setStorageManager(@Qualifier(IStorageManager.ID) final IStorageManager storageManager) {
        this.storageManager = storageManager;
    }

    @Autowired
    public void setSegmentRepository(final ISegmentRepository segmentRepository) {
        this.segmentRepository = segmentRepository;
    }

    @Autowired
    public void setFileContentChunkRepository(final FileContentChunkRepository fileContentChunkRepository) {
        this.fileContentChunkRepository = fileContentChunkRepository;
    }
}
