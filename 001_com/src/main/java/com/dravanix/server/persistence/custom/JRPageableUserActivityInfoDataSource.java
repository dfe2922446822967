/*
 * Feeds user activity rows to a JasperReports report page by page, fetching each slice from the
 * report data object using the pageable it is given.
 */
package com.dravanix.server.persistence.custom;

import com.dravanix.server.info.UserActivityInfo;
import com.dravanix.server.manager.report.activity.UserActivityReportData;
import com.dravanix.server.persistence.datasource.JRAbstractSpringDataSource;

import java.util.LinkedList;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

public class JRPageableUserActivityInfoDataSource extends JRAbstractSpringDataSource<UserActivityInfo> {
    private final UserActivityReportData reportData;

    public JRPageableUserActivityInfoDataSource(UserActivityReportData reportData, Pageable pageable, int maxCounter) {
        super(pageable, maxCounter);
        this.reportData = reportData;
        // Loads the first slice at once, since the base next() returns false while no page or
        // content is set.
        moveFirst();
    }

    @Override
    public void moveFirst() {
        // Replaces the base moveFirst, which calls nextPage() and so would read a current page
        // that does not yet exist; here the stored pageable is used instead.
        this.setCurrentPage(reportData.createReportData(this.getCurrentPageable()));
        this.setCurrentContent(new LinkedList<>(this.getCurrentPage().getContent()));
    }

    @Override
    protected Slice<UserActivityInfo> nextPage() {
        // Asks for the slice after the current one; the base class calls this only after checking
        // hasNext.
        return reportData.createReportData(this.getCurrentPage().nextPageable());
    }
}
