/*
 * Builds an immutable snapshot of storage use that splits the system's total usage between
 * SecuRooms and everything else. The factory reads total usage on the system from the quota
 * manager, the global quota string from configuration and the SecuRooms usage from the file node
 * repository. It then works out the other products' share by subtraction. Lombok's @NonNull
 * rejects a null for any of the three sizes, and the private constructor leaves the factory as the
 * only way to build one.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.util.FileUtil;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import static lombok.AccessLevel.PRIVATE;

@Value
@RequiredArgsConstructor(access = PRIVATE)
public class FileContentStorageUsageInSecuRooms implements FileContentStorageUsage {

    @NonNull
    @Getter
    ByteSize maxAvailableStorage;

    @NonNull
    @Getter
    ByteSize storageUsedInOtherProducts;

    @NonNull
    @Getter
    ByteSize storageUsedInSecuRooms;

    public static FileContentStorageUsageInSecuRooms from(final IQuotaManager quotaManager,
                                                          final IConfigManager configManager,
                                                          final IFileNodeRepository iFileNodeRepository) {

        // This is a boxed Long. It is unboxed in the subtraction below, so a null would throw
        // NullPointerException there.
        final Long spaceUsedOnSystem             = quotaManager.getCurrentSpaceUsedOnSystem();
        // The cast fails with ClassCastException if the configured value is not a String.
        final String globalQuota                 = (String) configManager.findValue("dravanix.storage.globalQuota");
        final long globalQuotaInBytes            = FileUtil.parseToBytes(globalQuota);
        final long spaceUsedInSecuRooms          = iFileNodeRepository.findSpaceUsedInSecuRooms();
        // Whatever is not SecuRooms usage counts as other products. For example, 10000 bytes in
        // use on the system with 4000 in SecuRooms gives 6000 for other products.
        final long spaceUsedInOtherProductsBytes = spaceUsedOnSystem - spaceUsedInSecuRooms;

        return new FileContentStorageUsageInSecuRooms(
            ByteSize.from(globalQuotaInBytes),
            ByteSize.from(spaceUsedInOtherProductsBytes),
            ByteSize.from(spaceUsedInSecuRooms)
        );
    }
}
