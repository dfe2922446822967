/*
 * Answers the report store queries with native SQL through the JPA EntityManager. Paged rows come
 * from UNION_QUERY with limit and offset appended, and each raw row is mapped by
 * DataroomActivityReportDetail.from. The range count sums per-table counts, adding the file
 * activity-log table when the classification flag is on, so it covers the same tables as the rows
 * the service keeps. The all-time count reads only the file activity and dataroom activity tables.
 */
package com.dravanix.reporting.domain.activity.infrastructure;

import com.dravanix.server.manager.report.generic.ReportDateRangeFilters;

import jakarta.persistence.EntityManager;

import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;

@AllArgsConstructor
public class DataroomActivityReportDetailsDatabaseRepository implements DataroomActivityReportDetails {

    /**
     * Names of the :startDate and :endDate parameters used by UNION_QUERY and the range count
     * queries.
     */
    public static final String END_DATE = "endDate";
    public static final String START_DATE = "startDate";

    private final EntityManager entityManager;
    /**
     * Selects between the two-table and three-table range count.
     */
    private final boolean releaseFlagsDataroomClassification;

    @Override
    public List<DataroomActivityReportDetail> findDataroomActivityDetails(Instant from, Instant to, Pageable pageable) {
        // The paging clause follows the ORDER BY of UNION_QUERY; for page 2 of size 50,
        // getPageSize gives a limit of 50 and getOffset an offset of 100.
        return
                entityManager.createNativeQuery(DataroomActivityReportDetail.UNION_QUERY + " LIMIT :limit OFFSET :offset")
                        .setParameter(START_DATE, from)
                        .setParameter(END_DATE, to)
                        .setParameter("limit", pageable.getPageSize())
                        .setParameter("offset", pageable.getOffset())
                        .getResultList()
                        .stream()
                        .map(objects -> DataroomActivityReportDetail.from((Object[]) objects))
                        .toList();
    }

    @Override
    public long getTotalCount() {
        // The SUM of counts comes back as a Number whose concrete type depends on the database
        // driver, so it is read through Number and narrowed with intValue.
        return ((Number) entityManager.createNativeQuery(
                "SELECT SUM(total) AS total_count\n" +
                        "            FROM (\n" +
                        "                     (SELECT count(*) as total\n" +
                        "                      FROM DATAROOM_FILEACTIVITY\n" +
                        "                     )\n" +
                        "                     UNION ALL\n" +
                        "                     (SELECT count(*) as total\n" +
                        "                      FROM DATAROOM_ACTIVITY\n" +
                        "                     )\n" +
                        "                 ) sub\n")
                .getSingleResult()).intValue();
    }

    @Override
    public int getTotalCountByDateRange(ReportDateRangeFilters reportDateRangeFilters) {
        // With the flag on, the count includes file activity-log rows, matching the rows the
        // service keeps from UNION_QUERY under the same flag.
        if (releaseFlagsDataroomClassification) {
            return getTotalCountByDateRangeWithActivityLogTable(reportDateRangeFilters);
        }

        // With the flag off, only the two tables whose rows the service always reports are
        // counted, since it drops activity-log rows in that case.
        return ((Number) entityManager
                .createNativeQuery(
                        """
                        SELECT SUM(total) AS total_count
                        FROM (
                            (SELECT count(*) as total
                            FROM DATAROOM_FILEACTIVITY drf
                            WHERE drf.HAPPENEDAT BETWEEN :startDate AND :endDate
                            )
                            UNION ALL
                            (SELECT count(*) as total
                            FROM DATAROOM_ACTIVITY dra
                            WHERE dra.HAPPENEDAT BETWEEN :startDate AND :endDate
                            )
                        ) sub
                        """)
                .setParameter(START_DATE, reportDateRangeFilters.from())
                .setParameter(END_DATE, reportDateRangeFilters.to())
                .getSingleResult()).intValue();
    }

    /**
     * Adds a third branch that counts the file ACTIVITY_LOG rows in the same date range, as
     * UNION_QUERY lists them.
     */
    private int getTotalCountByDateRangeWithActivityLogTable(ReportDateRangeFilters reportDateRangeFilters) {
        // Each named parameter appears once per branch but is bound once, so all three counts use
        // the same range.
        return ((Number) entityManager
                .createNativeQuery(
                        """
                        SELECT SUM(total) AS total_count
                        FROM (
                            (SELECT count(*) as total
                            FROM DATAROOM_FILEACTIVITY drf
                            WHERE drf.HAPPENEDAT BETWEEN :startDate AND :endDate
                            )
                            UNION ALL
                            (SELECT count(*) as total
                            FROM DATAROOM_ACTIVITY dra
                            WHERE dra.HAPPENEDAT BETWEEN :startDate AND :endDate
                            )
                            UNION ALL
                            (SELECT count(*) as total
                            FROM ACTIVITY_LOG al
                            WHERE al.HAPPENEDAT BETWEEN :startDate AND :endDate
                            AND al.CONTENT_TYPE = 'FILE'
                            )
                        ) sub
                        """)
                .setParameter(START_DATE, reportDateRangeFilters.from())
                .setParameter(END_DATE, reportDateRangeFilters.to())
                .getSingleResult()).intValue();
    }
}
