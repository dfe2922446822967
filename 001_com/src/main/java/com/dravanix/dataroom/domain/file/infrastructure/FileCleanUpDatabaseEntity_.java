/*
 * JPA static metamodel for the clean-up entity. The persistence provider fills the volatile
 * attribute fields, and the string constants give attribute names for criteria or specification
 * queries.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@StaticMetamodel(FileCleanUpDatabaseEntity.class)
public abstract class FileCleanUpDatabaseEntity_ {
	public static final String TIMEOUT_TIMESTAMP = "timeoutTimestamp";
	public static final String ID = "id";
	public static final String FILE_ID = "fileId";
	public static volatile SingularAttribute<FileCleanUpDatabaseEntity, Long> id;

	public static volatile EntityType<FileCleanUpDatabaseEntity> class_;

	public static volatile SingularAttribute<FileCleanUpDatabaseEntity, UUID> fileId;

	/**
	 * Typed as Long even though the entity field is a primitive long.
	 */
	public static volatile SingularAttribute<FileCleanUpDatabaseEntity, Long> timeoutTimestamp;
}
