/*
 * JPA entity for one row of FILECONTENTCHUNK: a chunk of a file's content stored in a slot, with
 * its size, byte offset and state. Rows are cached in Hibernate's second-level cache with
 * READ_WRITE concurrency. New instances come from the static from factory, which unwraps the
 * domain value objects. The protected no-arg constructor exists for JPA. Of the mapped fields,
 * only state has a setter.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ChunkState;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageSlotId;
import com.dravanix.domain.commons.model.ChunkOffset;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "FILECONTENTCHUNK")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Cacheable
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class FileContentChunkDatabaseEntity {

    /**
     * The database assigns the id on insert, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Getter
    Long id;

    /**
     * Unlike the other columns, FILEID is not marked non-null, so the mapping allows a chunk row
     * without a file id.
     */
    @Column(name = "FILEID")
    @Getter
    UUID fileId;

    @Column(name = "SLOTID", nullable = false)
    @Getter
    UUID slotId;

    @Column(name = "SIZEINBYTE", nullable = false)
    @Getter
    Long sizeInByte;

    @Column(name = "OFFSETINBYTE", nullable = false)
    @Getter
    Long offsetInByte;

    /**
     * Stored as the enum constant's name, so renaming a ChunkState constant makes existing rows
     * unreadable.
     */
    @Column(name = "STATE", nullable = false)
    @Enumerated(EnumType.STRING)
    @Getter
    @Setter
    ChunkState state;

    FileContentChunkDatabaseEntity(UUID fileId, UUID slotId, Long sizeInByte, Long offsetInByte, ChunkState state) {
        this.fileId = fileId;
        this.slotId = slotId;
        this.sizeInByte = sizeInByte;
        this.offsetInByte = offsetInByte;
        this.state = state;
    }

    /**
     * Calls a getter on each value object, so a null fileId, slotId, chunkSize or chunkOffset
     * throws NullPointerException before anything is built. The state passes through unchanged.
     */
    @SuppressWarnings({"DataFlowIssue", "RedundantSuppression"})
    static FileContentChunkDatabaseEntity from(FileId fileId, FileContentStorageSlotId slotId, ChunkSize chunkSize, ChunkOffset chunkOffset, ChunkState state) {
        return new FileContentChunkDatabaseEntity(fileId.getId(), slotId.getId(), chunkSize.getSizeInByte(), chunkOffset.getOffsetInByte(), state);
    }
}
