/*
 * Holds one page of dataroom report rows as a cached report object, fetched through
 * DataroomReportAggregationService with the request's pageable, message source, locale and
 * full-report flag. The constructor loads the rows and then calls the inherited sort. Calling
 * update fetches the rows again using a different request.
 */
package com.dravanix.server.manager.report.securooms;

import com.dravanix.server.manager.report.caching.CachedReportObject;
import com.dravanix.server.manager.report.generic.ReportRequestTransferObject;

import java.util.List;

import lombok.Getter;
import lombok.extern.log4j.Log4j2;

@Log4j2
public class SecuroomReportData extends CachedReportObject {

    @Getter
    private List<DataroomReportDataItem> dataroomInfos;

    @Getter
    private final DataroomReportAggregationService dataroomReportAggregationService;

    public SecuroomReportData(
            ReportRequestTransferObject reportRequestTransferObject,
            DataroomReportAggregationService dataroomReportAggregationService) {
        super(reportRequestTransferObject);
        // The service must be assigned before updateData runs, because updateData calls it;
        // swapping these two lines would throw a NullPointerException.
        this.dataroomReportAggregationService = dataroomReportAggregationService;
        this.updateData();
        // Runs after the fetch, so it sees the rows just loaded.
        this.sort();
    }

    @Override
    public boolean isDataAvailable() {
        // Data counts as available once the fetched page has at least one row.
        return !this.dataroomInfos.isEmpty();
    }

    @Override
    public void update(ReportRequestTransferObject newReportRequestTransferObject) {
        // Uses the new request's parameters for this fetch only; this method does not store the
        // new request.
        this.dataroomInfos = this.dataroomReportAggregationService.getDataroomReportRows(
                newReportRequestTransferObject.getPageable(),
                newReportRequestTransferObject.getMessageSource(),
                newReportRequestTransferObject.getLocale(),
                newReportRequestTransferObject.isFullReport()
        );
    }

    @Override
    protected void updateData() {
        this.dataroomInfos = this.dataroomReportAggregationService.getDataroomReportRows(
                reportRequestTransferObject.getPageable(),
                reportRequestTransferObject.getMessageSource(),
                reportRequestTransferObject.getLocale(),
                reportRequestTransferObject.isFullReport()
        );
    }

}
