/*
 * Spring Data JPA repository for chunk rows, with derived queries keyed by file id, byte offset
 * and storage slot id.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.QueryHints;

public interface FileContentChunkRepository extends JpaRepository<FileContentChunkDatabaseEntity, Long>, JpaSpecificationExecutor<FileContentChunkDatabaseEntity> {

    /**
     * Marked cacheable for Hibernate's query cache, which takes effect only when that cache is
     * enabled.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    Optional<FileContentChunkDatabaseEntity> findByFileIdAndOffsetInByte(UUID fileId, Long offsetInByte);

    /**
     * Returns the row with the highest offset, or null rather than an Optional when the file has
     * no chunk rows.
     */
    FileContentChunkDatabaseEntity findFirstByFileIdOrderByOffsetInByteDesc(UUID fileId);

    List<FileContentChunkDatabaseEntity> findAllByFileId(UUID fileId);

    boolean existsBySlotId(UUID slotId);
}
