/*
 * Records one download event. The first save turns raw request values into domain types, and the
 * second gives the record a fresh random id and passes it to DownloadProtocoller for storage. Any
 * value that fails conversion throws IllegalArgumentException before anything is stored.
 */
package com.dravanix.secumails.domain.protocol.model;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.val;

import org.apache.commons.lang3.StringUtils;

@AllArgsConstructor
public class SaveDownloadProtocol {

    private static final String UNKNOWN_USER_IP_ADDRESS = "0.0.0.0";

    private DownloadProtocoller downloadProtocoller;


    public void save(
            String userIpAddress,
            long time,
            String deliveryId,
            String downloadUserId,
            String senderId,
            String subject,
            List<String> attachmentNames
    ) {
        if(StringUtils.isBlank(userIpAddress)) {
            userIpAddress = UNKNOWN_USER_IP_ADDRESS;
        }

        // Arguments are converted left to right, so the first invalid value throws
        // IllegalArgumentException listing its validation errors and the save call is never
        // reached. Time is read as epoch milliseconds, and every attachment name must also pass
        // FileSystemCompatibleName.
        save(
                DownloadProtocolIpAddress.from(userIpAddress)
                        .getOrElseThrow(errors -> new IllegalArgumentException("Could not map IP address to delivery domain model, reason(s): %s".formatted(errors.toString())))
                ,
                UniformPreciseTime.from(Instant.ofEpochMilli(time))
                ,
                DownloadTicketId.from(deliveryId)
                        .getOrElseThrow(errors -> new IllegalArgumentException("Could not map download ticket to delivery domain model, reason(s): %s".formatted(errors.toString())))
                ,
                DownloadProtocolUserId.from(downloadUserId)
                        .getOrElseThrow(errors -> new IllegalArgumentException("Could not map download user UUID to delivery domain model, reason(s): %s".formatted(errors.toString())))
                ,
                DownloadProtocolUserId.from(senderId)
                        .getOrElseThrow(errors -> new IllegalArgumentException("Could not map sender user UUID to delivery domain model, reason(s): %s".formatted(errors.toString())))
                ,
                DownloadProtocolSubject.from(subject)
                ,
                attachmentNames.stream()
                        .map(name -> FileSystemCompatibleName.from(name)
                                .getOrElseThrow(errors -> new IllegalArgumentException("Could not map file name to delivery domain model, reason(s): %s".formatted(errors.toString())))
                        )
                        .toList()
        );
    }

    /**
     * Takes values that are already in domain form and only assembles and stores them; the String
     * overload feeds this method.
     */
    public void save(
            DownloadProtocolIpAddress ipAddress,
            UniformPreciseTime downloadStartedDate,
            DownloadTicketId deliveryId,
            DownloadProtocolUserId downloadUserId,
            DownloadProtocolUserId senderUserId,
            DownloadProtocolSubject subject,
            List<FileSystemCompatibleName> fileNames
    ) {
        // Each call generates a new random UUID as the protocol id, so saving the same download
        // twice produces two separate entries.
        val downloadProtocol = DownloadProtocol.from(
                DownloadProtocolId.from(UUID.randomUUID())
                ,
                ipAddress
                ,
                downloadStartedDate
                ,
                deliveryId
                ,
                downloadUserId
                ,
                senderUserId
                ,
                subject
                ,
                fileNames
        );

        downloadProtocoller.saveDownloadProtocol(downloadProtocol);
    }

}
