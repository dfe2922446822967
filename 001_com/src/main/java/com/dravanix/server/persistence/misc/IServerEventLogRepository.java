/*
 * Spring Data JPA repository for ServerEventLog. It deletes logs older than a cutoff; counts,
 * lists and searches entries while excluding the FeatureServerEventLog subtype; and totals feature
 * events per featureKey over a time window. Listing and search take a Pageable, and the matching
 * count methods supply the totals needed to build pages.
 */
package com.dravanix.server.persistence.misc;

import com.dravanix.model.IServerEventLog;
import com.dravanix.server.model.ServerEventLog;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface IServerEventLogRepository extends JpaRepository<ServerEventLog, Long> {

    /**
     * Spring Data's like %:pattern% syntax wraps the bound value in wildcards. Only description is
     * lowercased, so a pattern containing uppercase letters never matches it, while the other
     * three columns are compared as stored.
     */
    String SEARCH_PATTERN_WHERE_QUERY = "where type(serverEventLog) <> FeatureServerEventLog and (" +
        "lower(serverEventLog.description) like %:pattern%" +
        " or serverEventLog.sessionId like %:pattern%" +
        " or serverEventLog.remoteAddress like %:pattern%" +
        " or serverEventLog.userAddress like %:pattern%)";

    /**
     * Bulk delete with a strict less-than, so a row created exactly at the cutoff survives.
     */
    @Modifying
    @Query("delete from ServerEventLog serverEventLog where serverEventLog.createdDate < :date")
    int deleteByCreatedDateLessThan(@Param("date") long createdDateLessThan);

    @Modifying
    @Query("delete from FeatureServerEventLog log where log.createdDate < :date")
    int deleteAllFeatureEventLogsLessThan(@Param("date") long createdDateLessThan);

    @Query("select count(serverEventLog.id) from ServerEventLog serverEventLog where type(serverEventLog) <> FeatureServerEventLog")
    long countAllNotFeatureEventLogs();

    @Query("select count(serverEventLog.id) from ServerEventLog serverEventLog " + SEARCH_PATTERN_WHERE_QUERY)
    long countAllNotFeatureEventLogsBySearchPattern(@Param("pattern") String pattern);

    @Query("from ServerEventLog serverEventLog " + SEARCH_PATTERN_WHERE_QUERY)
    List<IServerEventLog> findAllNonFeatureEventLogsBySearchPattern(@Param("pattern") String pattern, Pageable pageable);

    @Query("from ServerEventLog serverEventLog where type(serverEventLog) <> FeatureServerEventLog")
    List<IServerEventLog> findAllNotFeatureEventLogs(Pageable pageRequest);

    /**
     * The window is (startTime, endTime], so an event exactly at startTime falls in the previous
     * window and consecutive windows never count it twice. The aliases must match the
     * IFeatureKeyCount getters.
     */
    @Query("select eventLog.featureKey as featureKey, count(eventLog.id) as featureEventCount " +
        "from FeatureServerEventLog eventLog " +
        "where eventLog.createdDate > :startTime and eventLog.createdDate <= :endTime group by eventLog.featureKey " +
        "having count(eventLog.id) > 0")
    List<IFeatureKeyCount> countTotalFeatureKeyAndTimeframe(@Param("startTime") long startTimeInMillisUTC, @Param("endTime") long endTimeInMillisUTC);

    /**
     * Interface projection that Spring Data fills from the featureKey and featureEventCount
     * aliases.
     */
    public interface IFeatureKeyCount {
        String getFeatureKey();

        Long getFeatureEventCount();
    }
}
