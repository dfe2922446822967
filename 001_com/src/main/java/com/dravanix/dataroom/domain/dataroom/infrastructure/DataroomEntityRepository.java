/*
 * Spring Data JPA repository over the dataroom rows, keyed by the generated long id. All methods
 * except findAllAccessibleBy are derived from their names. That query selects through a subquery
 * on the assigned access role rows, so a dataroom appears once however many roles the user holds.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DataroomEntityRepository extends JpaRepository<DataroomDatabaseEntity, Long> {

    /**
     * DATAROOMID is unique, so at most one row can match.
     */
    Optional<DataroomDatabaseEntity> findByDataroomId(UUID dataroomId);

    List<DataroomDatabaseEntity> findAllByDeletionPeriodIsNotNull();

    List<DataroomDatabaseEntity> findAllByFileVersionExpirationPeriodIsNotNull();

    long countByNameContainingIgnoreCase(String searchPattern);

    /**
     * A derived delete loads the matching rows and removes them one by one, so it needs a
     * surrounding transaction.
     */
    void deleteByDataroomId(UUID dataroomId);

    /**
     * Datarooms in which the user holds any access role, on the dataroom or on a folder of it.
     */
    @Query("""
            select d from DataroomDatabaseEntity d
            where d.encrypted = :encrypted
            and d.dataroomId in (
              select a.forDataroomId from AssignedAccessRoleDatabaseEntity a
              where a.toSecutransferUserId = :secutransferUserId)
            order by d.name
            """)
    List<DataroomDatabaseEntity> findAllAccessibleBy(@Param("secutransferUserId") UUID secutransferUserId,
                                                     @Param("encrypted") boolean encrypted);
}
