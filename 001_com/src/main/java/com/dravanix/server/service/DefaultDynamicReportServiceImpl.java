package com.dravanix.server.service;

import com.dravanix.server.manager.report.generic.AbstractReportManager;
import com.dravanix.service.IAbstractReportManager;
import com.dravanix.service.ICachedReportObject;
import com.dravanix.service.IDynamicReportService;
import com.dravanix.service.IReportColumnMetadata;

import java.io.OutputStream;
import java.util.Locale;

import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Every operation requires ROLE_USER_ADMIN. The manager passed in must be an
 * AbstractReportManager, or the casts below throw ClassCastException.
 */
public abstract class DefaultDynamicReportServiceImpl implements IDynamicReportService {

    /**
     * pageNumber is zero-based, as Pageable pages are, and a negative value makes withPage throw.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public String createReportHTML(IAbstractReportManager reportManager, Locale locale, int pageNumber, IReportColumnMetadata columnToSort, boolean asc, long startDate, long endDate) {
        // setup pageable
        final Pageable pageable = Pageable.ofSize(reportManager.getDefaultPageSize()).withPage(pageNumber);
        // fetch report and create html string
        final AbstractReportManager reportManagerImpl = (AbstractReportManager) reportManager;
        // The third argument is false here and true in the CSV export. Both paths pass the same
        // sort and date range.
        final var transferObject = reportManagerImpl.createReportRequestTransferObject(locale, pageable, false, columnToSort, asc, startDate, endDate);
        final ICachedReportObject reportObject = reportManagerImpl.createReport(transferObject);
        return reportManager.createHTMLReport(reportObject);
    }

    /**
     * The page size equals the total row count, but at least 1, so page 0 holds every row. The count
     * takes no date range. A count of 0 yields an empty page.
     */
    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public ICachedReportObject createReportCSV(IAbstractReportManager reportManager, Locale locale, OutputStream outputStream, IReportColumnMetadata columnToSort, boolean asc, long startDate, long endDate) {
        // setup pageable to retrieve all rows
        final Pageable pageable = Pageable.ofSize(Math.max(1, reportManager.getReportRowCount())).withPage(0);
        // fetch report and create CSV of it
        final AbstractReportManager reportManagerImpl = (AbstractReportManager) reportManager;
        final ICachedReportObject reportObject = reportManagerImpl.createReport(
                reportManagerImpl.createReportRequestTransferObject(locale, pageable, true, columnToSort, asc, startDate, endDate)
        );
        // write to stream and return cached report object for further use
        reportManagerImpl.createCSVOfPaginatedReport(reportObject, outputStream);
        // The object is returned after the stream has been written, so callers can reuse the
        // cached report.
        return reportObject;
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public int getReportRowCount(IAbstractReportManager reportManager) {
        return reportManager.getReportRowCount();
    }

    @Override
    @PreAuthorize("hasRole('ROLE_USER_ADMIN')")
    public int getReportTotalPageCount(IAbstractReportManager reportManager, long startDate, long endDate) {
        return reportManager.getReportTotalPageCount(startDate, endDate);
    }
}
