/*
 * Spring Data JPA repository over the stored file rows. Apart from the one hand-written aggregate
 * query, Spring derives each query from its method name, filtering by file id, review result,
 * parent, version set, dataroom, state and intended sharing time.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.ReviewResult;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * The primary key is a Long, while the domain looks files up by a separate UUID fileId attribute.
 */
public interface FileEntityRepository extends JpaRepository<FileDatabaseEntity, Long> {

    Optional<FileDatabaseEntity> findByFileId(UUID fileId);

    List<FileDatabaseEntity> findAllByReviewResult(ReviewResult reviewResult);

    /**
     * Returns one page of the parent's files in the given states, sorted by name ascending.
     */
    Page<FileDatabaseEntity> findAllByParentIdAndStateInOrderByNameAsc(UUID parentId, Collection<FileState> states, Pageable pageable);

    /**
     * Picks the row with the highest fileVersion among the given states, and is empty when the set
     * has none in those states.
     */
    Optional<FileDatabaseEntity> findFirstByFileVersionSetIdAndStateInOrderByFileVersionDesc(UUID fileVersionSetId, Collection<FileState> states);

    List<FileDatabaseEntity> findAllByContainingDataroom(UUID containingDataroom);

    /**
     * Before means strictly earlier than the given instant.
     */
    List<FileDatabaseEntity> findAllByContainingDataroomAndIntendedSharingAtBefore(UUID containingDataroom, Instant time);

    List<FileDatabaseEntity> findAllByStateInAndIntendedSharingAtBefore(Collection<FileState> states, Instant time);

    /**
     * One row per dataroom: its id, the number of files and their total size.
     */
    @Query("""
            select f.containingDataroom, count(f), coalesce(sum(f.fileSize), 0)
            from FileDatabaseEntity f
            where f.containingDataroom in :dataroomIds and f.state in :states
            group by f.containingDataroom
            """)
    List<Object[]> countAndSumFileSizeByDataroom(@Param("dataroomIds") Collection<UUID> dataroomIds,
                                                 @Param("states") Collection<FileState> states);

    void deleteByFileId(UUID fileId);
}
