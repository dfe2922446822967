/*
 * Paged report data source that pulls DownloadProtocolReport slices for a list of user emails from
 * CreateDownloadProtocolReportData, one pageable at a time.
 */
package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.server.persistence.datasource.JRAbstractSpringDataSource;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

@Log4j2
public class JRPageableDownloadProtocolDataSource extends JRAbstractSpringDataSource<DownloadProtocolReport> {

    private final CreateDownloadProtocolReportData reportData;
    private final List<String> userEmails;

    public JRPageableDownloadProtocolDataSource(
            CreateDownloadProtocolReportData reportData,
            Pageable pageable,
            int listSize,
            List<String> userEmails
    ) {
        super(pageable, listSize);
        this.reportData = reportData;
        // A null email list becomes an empty list, so the report queries never receive null.
        this.userEmails = userEmails != null ? userEmails : Collections.emptyList();
        // Runs last so that the first page is fetched only after reportData and userEmails are
        // assigned.
        moveFirst();
    }

    @Override
    public void moveFirst() {
        setCurrentPage(this.reportData.createReportData(userEmails, getCurrentPageable()));
        setCurrentContent(new LinkedList<>(getCurrentPage().getContent()));
    }

    @Override
    protected Slice<DownloadProtocolReport> nextPage() {
        // Moves on from the page stored last, using the slice's own next pageable with the same
        // email filter.
        return reportData.createReportData(userEmails, getCurrentPage().nextPageable());
    }

}
