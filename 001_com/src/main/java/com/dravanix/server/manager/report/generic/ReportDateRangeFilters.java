/*
 * Holds a report's date range as two optional instants and checks that the range is complete and
 * short enough. The long constructor turns a zero epoch-millisecond value into a missing bound.
 */
package com.dravanix.server.manager.report.generic;

import com.dravanix.service.exceptions.FilterException;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/*
Date range of a report; a timestamp of 0 means the bound is not set
 */
public record ReportDateRangeFilters(Instant from, Instant to) {

    /**
     * Only exactly 0 maps to null. Any other value, including a negative one, becomes an instant.
     */
    public ReportDateRangeFilters(long from, long to) {
        this(from == 0L ? null: Instant.ofEpochMilli(from), to == 0L ? null: Instant.ofEpochMilli(to));
    }


    public void validateMaxDays(int maxDays) {
        if (from == null || to == null) {
            throw new FilterException("Date Range", "Expected date range not set");
        }
        // Instants become calendar dates in the JVM's default zone, so time of day is ignored. For
        // example, 23:00 to 01:00 the next day counts as one day.
        ZoneId zoneId = ZoneId.systemDefault();
        LocalDate fromDate = from.atZone(zoneId).toLocalDate();
        LocalDate toDate = to.atZone(zoneId).toLocalDate();

        long exclusiveDays = ChronoUnit.DAYS.between(fromDate, toDate);

        // A count equal to maxDays passes. With maxDays 90, dates 90 days apart pass and 91 apart
        // throw.
        if (exclusiveDays > maxDays) {
            throw new FilterException("Date Range", "Date Range can only be 3 months");
        }
    }
}
