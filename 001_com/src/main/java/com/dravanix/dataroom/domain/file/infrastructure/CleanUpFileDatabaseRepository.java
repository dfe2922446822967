/*
 * Wraps the Spring Data repository for file clean-up records keyed by file id, with each timeout
 * stored as epoch milliseconds. create adds a record, update moves an existing timeout, the delete
 * methods remove records by id, and getAllOlderThan returns expired file ids in batches.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.domain.commons.model.FileId;

import jakarta.transaction.Transactional;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class CleanUpFileDatabaseRepository {
	private final FileCleanUpEntityRepository fileCleanUpEntityRepository;

	public void create(FileId fileId, Instant timeOutTimestamp) {
		FileCleanUpDatabaseEntity entity = new FileCleanUpDatabaseEntity(fileId, timeOutTimestamp);

		fileCleanUpEntityRepository.save(entity);
	}

	/**
	 * If the file has no record, nothing happens; update never creates one.
	 */
	public void update(FileId fileId, Instant timeOutTimestamp) {
		Optional<FileCleanUpDatabaseEntity> optional = fileCleanUpEntityRepository.findByFileId(fileId.getId());
		if (optional.isPresent()) {
			FileCleanUpDatabaseEntity entity = optional.get();
			entity.setTimeoutTimestamp(timeOutTimestamp);

			fileCleanUpEntityRepository.save(entity);
		}
	}

	/**
	 * Spring Data derived delete queries need an active transaction, which this annotation
	 * supplies.
	 */
	@Transactional
	public void delete(FileId fileId) {
		fileCleanUpEntityRepository.deleteByFileId(fileId.getId());
	}

	@Transactional
	public void deleteAll(Collection<FileId> fileIds) {
		Set<UUID> uuids = fileIds.stream()
								 .map(FileId::getId)
								 .collect(Collectors.toUnmodifiableSet());
		fileCleanUpEntityRepository.deleteAllByFileIdIn(uuids);
	}

	public List<FileId> getAllOlderThan(Instant time) {
		// At most 100 ids come back per call, and only those whose timeout is strictly before the
		// given instant in milliseconds.
		Collection<FileIdProjection> fileIdProjections = fileCleanUpEntityRepository.findTop100ByTimeoutTimestampBefore(time.toEpochMilli());
		return fileIdProjections.stream()
				.map(x -> FileId.from(x.getFileId()))
				.toList();
	}
}
