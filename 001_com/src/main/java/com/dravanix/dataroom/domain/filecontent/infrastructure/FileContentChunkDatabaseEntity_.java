/*
 * JPA static metamodel for FileContentChunkDatabaseEntity, used to build type-safe criteria
 * queries. The string constants hold attribute names and must match the entity's field names
 * exactly. The volatile static attributes are filled in by the JPA provider at startup, so they
 * are null before the persistence unit is initialised.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkState;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.UUID;

@SuppressWarnings({"ALL", "rawtypes"})
@StaticMetamodel(FileContentChunkDatabaseEntity.class)
public abstract class FileContentChunkDatabaseEntity_ {

    // Each constant equals the Java field name, not the column name: "offsetInByte" maps to the
    // column OFFSETINBYTE.
    public final static String OFFSET_IN_BYTE = "offsetInByte";
    public final static String SLOT_ID = "slotId";
    public final static String ID = "id";
    public final static String STATE = "state";
    public final static String SIZE_IN_BYTE = "sizeInByte";
    public final static String FILE_ID = "fileId";
    public static volatile SingularAttribute<FileContentChunkDatabaseEntity, Long> offsetInByte;
    public static volatile SingularAttribute<FileContentChunkDatabaseEntity, UUID> slotId;
    public static volatile SingularAttribute<FileContentChunkDatabaseEntity, Long> id;
    public static volatile SingularAttribute<FileContentChunkDatabaseEntity, ChunkState> state;
    // Refers to the entity type itself rather than to a single attribute.
    public static volatile EntityType<FileContentChunkDatabaseEntity> class_;
    public static volatile SingularAttribute<FileContentChunkDatabaseEntity, Long> sizeInByte;
    public static volatile SingularAttribute<FileContentChunkDatabaseEntity, UUID> fileId;
}
