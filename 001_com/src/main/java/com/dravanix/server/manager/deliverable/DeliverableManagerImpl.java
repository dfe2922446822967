/*
 * Releases the stored data behind a file node's segments in one transaction, bracketing the work
 * with two file state values. deleteStorageForFile sets state 4, collects each segment's storage
 * slot UUID, and asks the storage manager to delete each non-null one. A slot whose deletion fails
 * is only logged, so the loop goes on and the file still ends in state 5.
 */
package com.dravanix.server.manager.deliverable;

import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageDeleteException;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component("deliverableManager")
@Log4j2
public class DeliverableManagerImpl implements IDeliverableManager {

    /**
     * Set through the setter below instead of the constructor, so it stays null until Spring
     * injects the qualified bean.
     */
    private IStorageManager storageManager;

    @Override
    @Transactional
    public void deleteStorageForFile(IFileNode file) {
        file.setState(4);
        log.debug("Starting deletion of storage for file {}", file.getName());

        List<String> storageSlots = file.getSegments().stream().map(ISegment::getStorageSlotUuid).toList();
        storageSlots.forEach(storageSlotUuid -> {
            try {
                if (storageSlotUuid != null) {
                    storageManager.delete(storageSlotUuid);
                }
            } catch (StorageDeleteException e) {
                log.error("Error while deleting storage in segment {}", storageSlotUuid, e);
            }
        });
        file.setState(5);
        log.info("Marked '{}' for deletion.", file.getName());
    }

    @Autowired
    public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
        this.storageManager = storageManager;
    }
}
