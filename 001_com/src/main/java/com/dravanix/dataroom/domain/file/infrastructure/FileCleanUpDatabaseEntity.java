/*
 * JPA entity for one clean-up record, holding a file UUID and its timeout as epoch milliseconds in
 * a long column. The primary key comes from a database identity column.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.domain.commons.model.FileId;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "FILECLEANUPDATABASEENTITY")
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FileCleanUpDatabaseEntity {

	/**
	 * Primitive long, so the id reads 0 until the row is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private long id;

	@Column(name = "FILEID")
	@Getter
	private UUID fileId;

	/**
	 * Stored as epoch milliseconds so that the repository's "before" query can compare plain
	 * numbers.
	 */
	@Column(name = "TIMEOUT_TIMESTAMP")
	private long timeoutTimestamp;

	/**
	 * Both arguments must be non-null because they are dereferenced immediately.
	 */
	public FileCleanUpDatabaseEntity(FileId fileId, Instant timeoutTimestamp) {
		this.fileId = fileId.getId();

		this.timeoutTimestamp = convertInstantToEpoch(timeoutTimestamp);
	}

	/**
	 * The only way to change the timeout. It converts to milliseconds in the same way as the
	 * constructor, and the field has no getter.
	 */
	public void setTimeoutTimestamp(Instant timeoutTimestamp) {
		this.timeoutTimestamp = convertInstantToEpoch(timeoutTimestamp);
	}

	private long convertInstantToEpoch(Instant instant) {
		return instant.toEpochMilli();
	}
}
