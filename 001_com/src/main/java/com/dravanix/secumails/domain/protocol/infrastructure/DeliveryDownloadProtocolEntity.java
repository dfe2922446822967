/*
 * JPA entity for one recorded download start: the ticket, the downloading user, the sender, the IP
 * address, the start time, the subject and the file names. The database id is generated, while
 * uuid is a separate protocol identifier set through the public constructor. File names live in
 * their own collection table, joined on DELIVERYDOWNLOADPROTOCOLID. The protected no-argument
 * constructor serves JPA, and application code builds rows through the full constructor.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "DELIVERYDOWNLOADPROTOCOL")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class DeliveryDownloadProtocolEntity {

    /**
     * The database assigns this value on insert, so it stays null until the row is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    Long id;

    @Column(name = "DOWNLOADPROTOCOLID")
    UUID uuid;

    @Column(name = "IPADDRESS", nullable = false)
    String ipAddress;

    /**
     * This is the column that the age-based cleanup compares against, so rows are kept or removed
     * by their start time.
     */
    @Column(name = "DOWNLOADSTARTEDDATE", nullable = false)
    Instant downloadStartedDate;

    @Column(name = "DOWNLOADTICKETUUID", nullable = false)
    UUID downloadTicketUuid;

    @Column(name = "DOWNLOADUSERUUID", nullable = false)
    UUID downloadUserUuid;

    @Column(name = "SENDERUSERUUID", nullable = false)
    UUID senderUserUuid;

    @Column(name = "SUBJECT", nullable = false)
    String subject;

    /**
     * Each file name becomes one row in DELIVERYDOWNLOADPROTOCOL_FILENAMES, linked back to this
     * entity.
     */
    @ElementCollection
    @CollectionTable(name = "DELIVERYDOWNLOADPROTOCOL_FILENAMES", joinColumns = @JoinColumn(name = "DELIVERYDOWNLOADPROTOCOLID"))
    @Column(name = "FILENAME", nullable = false)
    List<String> fileNames;

    public DeliveryDownloadProtocolEntity(UUID uuid, String ipAddress, Instant downloadStartedDate,
                                          UUID downloadTicketUuid, UUID downloadUserUuid, UUID senderUserUuid,
                                          String subject, List<String> fileNames) {

        this.uuid = uuid;
        this.ipAddress = ipAddress;
        this.downloadStartedDate = downloadStartedDate;
        this.downloadTicketUuid = downloadTicketUuid;
        this.downloadUserUuid = downloadUserUuid;
        this.senderUserUuid = senderUserUuid;
        this.subject = subject;
        // The list is kept as passed in, without copying.
        this.fileNames = fileNames;
    }
}
