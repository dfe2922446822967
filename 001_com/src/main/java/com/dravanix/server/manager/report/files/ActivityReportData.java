package com.dravanix.server.manager.report.files;

import com.dravanix.reporting.domain.activity.application.ActivityReportService;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportDateRangeFilters;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;

import java.time.Instant;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.springframework.context.MessageSource;

/**
 * Extends {@link CachedReportObject} and holds the data of the activity
 * report.
 */
@Getter
@EqualsAndHashCode
public class ActivityReportData extends CachedReportObject
{
    /**
     * Contains the list of {@link ActivityReportDataItem} to be integrated into
     * the JasperReports datasource (JRBeanCollectionDataSource).
     */
    private List<ActivityReportDataItem> activityReportDataItemList = List.of();

    /**
     * The report database API service injected from {@link ActivityReportManager}.
     */
    private final ActivityReportService activityReportService;

    /**
     * The {@link java.util.Locale} based message source.
     */
    private final MessageSource messageSource;

    /**
     * Performs necessary class properties initialization and provides data to
     * the report.
     */
    public ActivityReportData(
        ReportRequestTransferObject reportRequestTransferObject,
        ActivityReportService activityReportService,
        MessageSource messageSource)
    {
        // The super call comes first because updateData reads the inherited
        // reportRequestTransferObject.
        super(reportRequestTransferObject);
        // Both services must be assigned before updateData runs, because the load goes through
        // them.
        this.activityReportService = activityReportService;
        this.messageSource = messageSource;
        // Loading happens inside the constructor, so a new instance already holds its rows when
        // sort runs and when it is cached.
        updateData();
        sort();
    }

    /**
     * Checks if this data source instance contains data.
     *
     * @return boolean result.
     */
    @Override
    public boolean isDataAvailable()
    {
        // The list starts as an empty List.of(), so this is false until a load returns rows.
        return !activityReportDataItemList.isEmpty();
    }

    /**
     * Updates the data source in the cache with new data from the database.
     */
    @Override
    public void update(ReportRequestTransferObject newReportRequestTransferObject)
    {
        // This reloads the rows for the new request's range, page and locale, replacing the whole
        // list.
        getActivityReportDataItemList(newReportRequestTransferObject);
    }

    /**
     * Calls the technology specific update method, respecting technology
     * specific data acquisition methods.
     */
    @Override
    protected void updateData()
    {
        getActivityReportDataItemList(reportRequestTransferObject);
    }

    /**
     * Loads the {@link ActivityReportDataItem} list for the date range, page
     * and locale of the given request.
     */
    void getActivityReportDataItemList(ReportRequestTransferObject reportTransferObject)
    {
        // Request bounds are epoch milliseconds and are turned into Instants for the filter.
        long startDate = reportTransferObject.getStartDate();
        long endDate = reportTransferObject.getEndDate();

        // Each call replaces the list rather than appending, so a reload never mixes pages.
        activityReportDataItemList = activityReportService.findDataroomActivityDetails(
            new ReportDateRangeFilters(
                Instant.ofEpochMilli(startDate),
                Instant.ofEpochMilli(endDate)),
            reportTransferObject.getPageable(),
            messageSource, reportTransferObject.getLocale());
    }
}
