/*
 * Spring Data JPA repository for Segment rows, found either by deliverable uuid and segment index
 * or by storage slot uuid.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.model.ISegment;
import com.dravanix.server.model.Segment;

import jakarta.persistence.QueryHint;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface ISegmentRepository extends JpaRepository<Segment, Long> {
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    boolean existsByDeliverableUuidAndSegmentIndex(String deliverableUuid, int segmentIndex);

    ISegment findByDeliverableUuidAndSegmentIndex(String deliverableUuid, int segmentIndex);

    /**
     * Maps the count to a boolean: zero gives false, and one or more gives true.
     */
    @QueryHints({@QueryHint(name = "org.hibernate.cacheable", value = "true")})
    @Query("select case when coalesce(count(segment.id), 0) = 0 then false else true end from Segment segment where segment.storageSlotUuid = :storageSlotUuid")
    boolean existsBySlotUuid(@Param("storageSlotUuid") String slotUuid);

    /**
     * The Optional is empty when no segment uses the slot, and Spring Data throws if more than one
     * does.
     */
    Optional<Segment> findByStorageSlotUuid(String slotUuid);
}
