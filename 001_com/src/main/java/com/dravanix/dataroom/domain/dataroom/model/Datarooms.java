package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;

/**
 * Port to the stored datarooms.
 */
public interface Datarooms {

    Optional<Dataroom> findBy(DataroomId dataroomId);

    /**
     * Datarooms the user holds an access role in, either on the dataroom or on one of its folders,
     * restricted to the end-to-end encrypted ones or to the others.
     */
    List<Dataroom> findAllDataroomsForWhichSecutransferUserHasAccess(SecutransferUserId secutransferUserId, boolean encrypted);

    List<Dataroom> findAllWithDeletionPeriod();

    List<Dataroom> findAllWithFileVersionExpirationPeriod();

    long getTotalCount();

    /**
     * Counts the datarooms whose name contains the pattern, ignoring case.
     */
    long getTotalCountBySearchPattern(String searchPattern);

    void delete(DataroomId dataroomId);
}
