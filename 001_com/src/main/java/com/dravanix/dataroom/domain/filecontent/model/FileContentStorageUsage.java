package com.dravanix.dataroom.domain.filecontent.model;

/**
 * Storage used by SecuRooms and by the other products, against the storage available on the
 * system.
 */
public interface FileContentStorageUsage {

    ByteSize getMaxAvailableStorage();

    ByteSize getStorageUsedInOtherProducts();

    ByteSize getStorageUsedInSecuRooms();
}
