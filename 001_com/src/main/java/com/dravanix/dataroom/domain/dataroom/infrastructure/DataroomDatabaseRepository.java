/*
 * Implements the Datarooms port on top of the JPA repository of dataroom rows. Each read loads
 * rows and converts them with the nested mapper into immutable Dataroom values, while counting and
 * deletion go straight to the repository. The mapper rebuilds the typed id, checks the stored name
 * again and passes both day counts through unchanged, null included. Both collaborators are fixed
 * at construction and shared by every call.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import jakarta.transaction.Transactional;

import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

/**
 * Package-private constructor. DataroomConfiguration builds this with its own mapper.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DataroomDatabaseRepository implements Datarooms {

    private final DataroomEntityRepository dataroomEntityRepository;
    private final DomainModelMapper domainModelMapper;

    @Override
    public Optional<Dataroom> findBy(final DataroomId dataroomId) {
        // DATAROOMID is unique, so at most one row matches; the result is empty when no row has
        // the id.
        return dataroomEntityRepository.findByDataroomId(dataroomId.getId()).map(domainModelMapper::map);
    }

    @Override
    public List<Dataroom> findAllDataroomsForWhichSecutransferUserHasAccess(final SecutransferUserId secutransferUserId,
                                                                            final boolean encrypted) {
        // The repository query already lists each dataroom once and sorts by name, and mapping
        // keeps that order.
        return dataroomEntityRepository.findAllAccessibleBy(secutransferUserId.getId(), encrypted)
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public List<Dataroom> findAllWithDeletionPeriod() {
        // Only rows with a non-null DELETIONPERIOD are returned, so getDeletionPeriod is never
        // empty for them. The deletion job relies on this when it calls orElseThrow.
        return dataroomEntityRepository.findAllByDeletionPeriodIsNotNull()
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public List<Dataroom> findAllWithFileVersionExpirationPeriod() {
        // Same rule as above for FILEVERSIONEXPIRATIONPERIOD, which the version expiry job relies
        // on in the same way.
        return dataroomEntityRepository.findAllByFileVersionExpirationPeriodIsNotNull()
                .stream()
                .map(domainModelMapper::map)
                .toList();
    }

    @Override
    public long getTotalCount() {
        return dataroomEntityRepository.count();
    }

    @Override
    public long getTotalCountBySearchPattern(final String searchPattern) {
        // Substring match ignoring case; for example "ROOM" counts both "Dataroom" and "roomA".
        return dataroomEntityRepository.countByNameContainingIgnoreCase(searchPattern);
    }

    /**
     * Derived deleteBy queries run inside a transaction, so this annotation must stay.
     */
    @Override
    @Transactional
    public void delete(final DataroomId dataroomId) {
        // Deletes by the public UUID, not the surrogate id; an id that no row has deletes nothing.
        dataroomEntityRepository.deleteByDataroomId(dataroomId.getId());
    }

    @NoArgsConstructor(access = AccessLevel.PACKAGE)
    static class DomainModelMapper {

        /**
         * A stored name that is not file system compatible throws, as it cannot be a dataroom's.
         */
        Dataroom map(final DataroomDatabaseEntity entity) {
            // Null periods stay null, which Dataroom reads as no limit; for example a
            // DELETIONPERIOD of 30 becomes a Duration of 30 days.
            return Dataroom.from(
                    DataroomId.from(entity.getDataroomId()),
                    FileSystemCompatibleName.from(entity.getName())
                            .getOrElseThrow(error -> new IllegalStateException(
                                    "Could not map name of dataroom %s, reason: %s".formatted(entity.getDataroomId(), error))),
                    entity.isEncrypted(),
                    entity.getDeletionPeriod(),
                    entity.getFileVersionExpirationPeriod());
        }
    }
}
