/*
 * Read port for the activity report: one page of combined activity rows in a time range, plus row
 * counts over all time or over a range.
 */
package com.dravanix.reporting.domain.activity.infrastructure;

import com.dravanix.server.manager.report.generic.ReportDateRangeFilters;

import java.time.Instant;
import java.util.List;

import org.springframework.data.domain.Pageable;

public interface DataroomActivityReportDetails {
    List<DataroomActivityReportDetail> findDataroomActivityDetails(Instant from, Instant to, Pageable pageable);

    long getTotalCount();

    int getTotalCountByDateRange(ReportDateRangeFilters reportDateRangeFilters);
}
