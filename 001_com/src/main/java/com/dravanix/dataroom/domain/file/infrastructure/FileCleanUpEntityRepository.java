/*
 * Spring Data repository for clean-up records, whose method names are derived queries on fileId
 * and timeoutTimestamp.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface FileCleanUpEntityRepository extends JpaRepository<FileCleanUpDatabaseEntity, Long>, JpaSpecificationExecutor<FileCleanUpDatabaseEntity> {
	/**
	 * Returns up to 100 rows whose timestamp is strictly less than the given epoch milliseconds,
	 * projected to the file id only.
	 */
	List<FileIdProjection> findTop100ByTimeoutTimestampBefore(long timeoutTimestampEpoch);

	Optional<FileCleanUpDatabaseEntity> findByFileId(UUID fileId);

	void deleteByFileId(UUID fileId);

	void deleteAllByFileIdIn(Set<UUID> fileIds);
}
