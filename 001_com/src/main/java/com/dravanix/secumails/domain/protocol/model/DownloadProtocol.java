/*
 * Immutable record of one download: who downloaded, who sent, when, from which IP address, under
 * which ticket, with which subject and which files. Instances come only from the static from
 * factory.
 */
package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DownloadProtocol {

    @NonNull DownloadProtocolId id;
    @NonNull DownloadProtocolIpAddress ipAddress;
    @NonNull UniformPreciseTime downloadStartedDate;
    @NonNull DownloadTicketId downloadTicketId;
    @NonNull DownloadProtocolUserId downloadUserId;
    /**
     * This has the same type as downloadUserId, so the compiler cannot catch the two being
     * swapped; from takes the downloading user before the sender.
     */
    @NonNull DownloadProtocolUserId senderUserId;
    @NonNull DownloadProtocolSubject subject;
    @NotEmpty List<FileSystemCompatibleName> fileNames;

    public static DownloadProtocol from(
        final DownloadProtocolId downloadProtocolId,
        final DownloadProtocolIpAddress ipAddress,
        final UniformPreciseTime downloadStartedDate,
        final DownloadTicketId downloadTicketId,
        final DownloadProtocolUserId downloadUserId,
        final DownloadProtocolUserId senderUserId,
        final DownloadProtocolSubject subject,
        final List<FileSystemCompatibleName> fileNames
    ) {
        return new DownloadProtocol(
            downloadProtocolId, ipAddress, downloadStartedDate, downloadTicketId,
            downloadUserId, senderUserId, subject,
            fileNames
        );
    }

}
