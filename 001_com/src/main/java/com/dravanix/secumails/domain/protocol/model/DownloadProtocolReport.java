/*
 * Immutable row of a download protocol report, built through from. Unlike DownloadProtocol, it
 * shows sender and downloader as addresses rather than user ids, and it holds all file names in
 * one string.
 */
package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PROTECTED)
public class DownloadProtocolReport {

    @NonNull DownloadProtocolUserAddress senderUserAddress;
    @NonNull DownloadProtocolUserAddress downloadUserAddress;
    @NonNull UniformPreciseTime downloadStartedDate;
    @NonNull DownloadProtocolSubject subject;
    @NonNull DownloadProtocolFileNames fileNames;
    /**
     * DownloadProtocolIpAddress can only be created through its validating factory, so this field
     * holds an address that passed that check; as with every field here, null throws
     * NullPointerException.
     */
    @NonNull DownloadProtocolIpAddress ipAddress;

    public static DownloadProtocolReport from(
        final DownloadProtocolUserAddress senderUserAddress,
        final DownloadProtocolUserAddress downloadUserAddress,
        final UniformPreciseTime downloadStartedDate,
        final DownloadProtocolSubject subject,
        final DownloadProtocolFileNames fileNames,
        final DownloadProtocolIpAddress ipAddress
    ) {
        return new DownloadProtocolReport(
            senderUserAddress, downloadUserAddress, downloadStartedDate,
            subject, fileNames,
            ipAddress
        );
    }

}
