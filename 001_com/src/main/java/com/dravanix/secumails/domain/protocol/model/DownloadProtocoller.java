package com.dravanix.secumails.domain.protocol.model;

import java.time.Instant;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

public interface DownloadProtocoller {

    List<DownloadProtocol> readAllDownloadProtocols();

    Slice<DownloadProtocolReport> getReportData(List<DownloadProtocolUserAddress> userNames, Pageable pageRequest);

    void saveDownloadProtocol(DownloadProtocol downloadProtocol);

    /**
     * Delete the download ([DownloadTicket]) protocols up to a specified date.
     *
     * @param date     All up to this date to be deleted.
     */
    int deleteDownloadProtocolsOlderThan(Instant date);

}
