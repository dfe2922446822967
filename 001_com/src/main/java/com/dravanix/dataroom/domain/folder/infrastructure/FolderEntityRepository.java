/*
 * Spring Data JPA repository over folder rows; each query is derived from its method name and
 * filters on the matching column.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface FolderEntityRepository extends JpaRepository<FolderDatabaseEntity, Long> {

    Optional<FolderDatabaseEntity> findByFolderId(UUID folderId);

    /**
     * Returns a Page, so Spring Data also runs a count query, though the caller keeps only the
     * content.
     */
    Page<FolderDatabaseEntity> findAllByParentIdOrderByNameAsc(UUID parentId, Pageable pageable);

    List<FolderDatabaseEntity> findAllByInDataroomId(UUID inDataroomId);

    void deleteAllByInDataroomId(UUID inDataroomId);
}
