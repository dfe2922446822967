/*
 * Answers the activity queries with native SQL through the EntityManager. The fetch runs the
 * grouped query from DataroomFileSharedActivity, binds both window bounds as named parameters,
 * caps the row count and maps each Object[] row to a record. The recency check runs an exists
 * query over both share timestamps.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import jakarta.persistence.EntityManager;

import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class DataroomFileActivityDatabaseRepository implements DataroomFileActivities {

    private final EntityManager entityManager;

    @Override
    public List<DataroomFileSharedActivity> findDataroomFileSharedActivities(Instant fileSharedAfter, Instant sharedBeforeOrOn, int maxResults) {
        // setMaxResults limits grouped rows, so a cap of 1000 returns at most 1000 dataroom,
        // parent and sharer groups however many files each holds.
        return entityManager.createNativeQuery(DataroomFileSharedActivity.QUERY)
                .setMaxResults(maxResults)
                .setParameter(DataroomFileSharedActivity.FILE_SHARED_AFTER_PARAM, fileSharedAfter)
                .setParameter(DataroomFileSharedActivity.SHARED_BEFORE_OR_ON_PARAM, sharedBeforeOrOn)
                .getResultList()
                .stream().map(o -> DataroomFileSharedActivity.from((Object[]) o))
                .toList();
    }

    @Override
    public boolean isNoFileSharedSince(Instant instant) {
        // Uses strict greater-than: a file whose SHAREDAT or MADEACCESSIBLEAT equals the instant
        // does not count as recent.
        final String SHARED_OR_ACCESSIBLE_AFTER = """
                select exists (
                  select 1 from FILEDATABASEENTITY f
                  where f.SHAREDAT > :instant or f.MADEACCESSIBLEAT > :instant)
                """;

        // Returns true only when the exists result is 0, whichever integer type the driver gives it;
        // any other value counts as a recent share.
        return ((Number) entityManager.createNativeQuery(SHARED_OR_ACCESSIBLE_AFTER)
                .setParameter("instant", instant).getSingleResult()).longValue() == 0L;
    }

}
