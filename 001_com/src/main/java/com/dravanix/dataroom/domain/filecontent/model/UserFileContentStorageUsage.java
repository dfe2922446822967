package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

/**
 * Storage used by one user in SecuRooms and in the other products, against the quota that applies
 * to that user.
 */
public interface UserFileContentStorageUsage {

    SecutransferUserId getByUser();

    ByteSize getMaxAvailableStorage();

    ByteSize getStorageUsedInOtherProducts();

    ByteSize getStorageUsedInSecuRooms();
}
