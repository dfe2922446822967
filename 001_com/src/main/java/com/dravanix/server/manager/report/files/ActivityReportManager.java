package com.dravanix.server.manager.report.files;

import com.dravanix.reporting.domain.activity.application.ActivityReportService;
import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.server.manager.report.generic.ReportDateRangeFilters;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;
import com.dravanix.service.DynamicReportColumnDefinitionMetaData;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.webui.reportmetadata.ActivityReportMetadataUtilImpl;

import java.util.List;

import lombok.Getter;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Manager for the activity report.
 * Generates and caches reports based on the parameters supplied in the
 * {@link ReportRequestTransferObject}.
 * Also manages the availability of new reports based on page navigation,
 * sorting and date range selection.
 */
@Component
public class ActivityReportManager extends AbstractReportManager
{
    /**
     * An injected Spring service bean instance for use in data gathering.
     */
    private ActivityReportService activityReportService;

    /**
     * Report specific template wrapper.
     */
    @Getter
    private ActivityReportTemplate reportTemplate;

    /**
     * Instantiate the activity report data source.
     * Delegate this to the {@link ActivityReportData} class.
     *
     * @param report The wrapper around the data source providing an
     *               isDataAvailable method.
     * @return JRDataSource Containing the report data to use in the rendering
     * of the report template.
     */
    @Override
    protected JRDataSource createDataSource(ICachedReportObject report)
    {
        // This cast holds only for objects built by createReport. Any other ICachedReportObject
        // throws ClassCastException here.
        List<ActivityReportDataItem> activityReportDataItemList = ((ActivityReportData) report).getActivityReportDataItemList();
        return new JRBeanCollectionDataSource(activityReportDataItemList);
    }

    /**
     * Creates the activity report data for the given request.
     *
     * @return CachedReportObject The {@link ActivityReportData} holding the
     * report data.
     */
    @Override
    public CachedReportObject createReport(ReportRequestTransferObject reportRequestTransferObject)
    {
        // messageSource is inherited from the base manager and is passed so the item text can be
        // localized per request.
        return new ActivityReportData(
            reportRequestTransferObject,
            activityReportService,
            messageSource);
    }

    /**
     * Injects the service bean for use in data retrieval.
     *
     * @param activityReportService The service used to read the activity
     *                              report data.
     */
    @Autowired
    public void setActivityReportService(ActivityReportService activityReportService)
    {
        this.activityReportService = activityReportService;
    }

    @Override
    protected void setDataInReportTemplate(
        ICachedReportObject report)
    {
        // The bounds come from the request stored with the cached report, so the header matches
        // the rows that were loaded.
        long startDate =
            ((CachedReportObject) report).getReportRequestTransferObject()
                .getStartDate();
        long endDate =
            ((CachedReportObject) report).getReportRequestTransferObject()
                .getEndDate();
        // The total row count and the page count are both counted over the same date range as the
        // rows.
        getReportTemplate().setDataInReportTemplate(
            startDate,
            endDate,
            ((CachedReportObject) report).getReportRequestTransferObject()
                .getLocale(),
            getReportRowCountByDateRange(
                new ReportDateRangeFilters(startDate, endDate)),
            report.getCurrentPage(),
            getReportTotalPageCount(
                startDate,
                endDate));
    }

    @Override
    protected List<DynamicReportColumnDefinitionMetaData> getMetaData()
    {
        return ActivityReportMetadataUtilImpl.createColumnMetadata();
    }

    @Override
    public int getReportRowCount()
    {
        // The long count is narrowed to int, so a count above Integer.MAX_VALUE does not survive
        // the cast.
        return (int) activityReportService.getActivitiesCount();
    }

    @Override
    public int getReportRowCountByDateRange(ReportDateRangeFilters reportDateRangeFilters)
    {
        return activityReportService.getActivitiesCountByDateRange(
            reportDateRangeFilters);
    }

    /**
     * Returns the total row count divided by the defined page size
     * for the user to view all rows of the report in paginated form.
     *
     * <p>Supports both date range and non date range requests.</p>
     *
     * @param startDate The starting date in the range of dates to return
     *                  results for.
     * @param endDate   The end date in the range of dates to return results
     *                  for.
     * @return The total number of pages required to display all of the data
     * to the user.
     */
    @Override
    public int getReportTotalPageCount(long startDate, long endDate)
    {
        // A zero bound counts as no range. Both bounds must be nonzero to count by date range.
        if (startDate != 0 && endDate != 0)
        {
            // The double cast avoids integer division before ceil. For example, 45 rows with page
            // size 20 gives ceil(2.25) = 3 pages, and 0 rows gives 0 pages.
            return (int) Math
                .ceil((double) this.getReportRowCountByDateRange(
                    new ReportDateRangeFilters(startDate, endDate))
                    / getDefaultPageSize());
        }
        else
        {
            // If either bound is zero, the count falls back to the base class calculation.
            return super.getReportTotalPageCount(startDate, endDate);
        }
    }

    @Autowired
    public void setReportTemplate(ActivityReportTemplate reportTemplate)
    {
        this.reportTemplate = reportTemplate;
    }
}
