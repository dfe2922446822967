/*
 * Fetches one page of download protocol report rows for a list of user emails by wrapping each
 * email as a DownloadProtocolUserAddress and querying DownloadProtocoller.
 */
package com.dravanix.secumails.domain.protocol.model;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

@AllArgsConstructor
public class CreateDownloadProtocolReportData {

    private DownloadProtocoller downloadProtocoller;

    public Slice<DownloadProtocolReport> createReportData(
        final List<String> userEmails, final Pageable pageable
    ) {
        // The pageable passes through unchanged, so page size and sort come from the caller.
        return downloadProtocoller.getReportData(
            userEmails.stream().map(DownloadProtocolUserAddress::from).toList(), pageable
        );
    }

}
