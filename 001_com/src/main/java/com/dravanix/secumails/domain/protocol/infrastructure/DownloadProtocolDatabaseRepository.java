/*
 * Database implementation of DownloadProtocoller. Saving turns the domain DownloadProtocol into a
 * DeliveryDownloadProtocolEntity, while reading and report paging map entities back through
 * DownloadProtocolDomainModelMapper. Old rows are removed with a criteria bulk delete on the start
 * date. The package-private constructor means instances come from DeliveryProtocolConfiguration.
 */
package com.dravanix.secumails.domain.protocol.infrastructure;

import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocol;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolReport;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocolUserAddress;
import com.dravanix.secumails.domain.protocol.model.DownloadProtocoller;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaDelete;
import jakarta.transaction.Transactional;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DownloadProtocolDatabaseRepository implements DownloadProtocoller {

    private final DownloadProtocolEntityRepository downloadProtocolEntityRepository;
    private final EntityManager em;

    /**
     * The mapper is created per repository instance rather than injected.
     */
    private final DownloadProtocolDomainModelMapper mapper = new DownloadProtocolDomainModelMapper();

    /**
     * The transaction covers both loading and mapping, so the mapper works on entities that are
     * still managed.
     */
    @Override
    @Transactional
    public List<DownloadProtocol> readAllDownloadProtocols() {
        return downloadProtocolEntityRepository.findAll()
                .stream()
                .map(mapper::map)
                .toList();
    }

    @Override
    public void saveDownloadProtocol(DownloadProtocol downloadProtocol) {

        // Each value object is unwrapped to its raw value, and file names are reduced to their
        // name strings.
        downloadProtocolEntityRepository.save(
                new DeliveryDownloadProtocolEntity(
                        downloadProtocol.getId().getId(),
                        downloadProtocol.getIpAddress().getIpAddress(),
                        downloadProtocol.getDownloadStartedDate().getTime(),
                        downloadProtocol.getDownloadTicketId().getId(),
                        downloadProtocol.getDownloadUserId().getId(),
                        downloadProtocol.getSenderUserId().getId(),
                        downloadProtocol.getSubject().getSubject(),
                        downloadProtocol.getFileNames().stream()
                                .map(FileSystemCompatibleName::getName)
                                .toList()
                ));
    }

    /**
     * Builds a bulk DELETE with a strict less-than on downloadStartedDate and returns the number
     * of removed rows. A row that started exactly at deletionDate is kept. Because executeUpdate
     * needs an active transaction and this method declares none, the caller must supply one.
     */
    @Override
    public int deleteDownloadProtocolsOlderThan(Instant deletionDate) {

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();

        CriteriaDelete<DeliveryDownloadProtocolEntity> criteriaDelete =
                criteriaBuilder.createCriteriaDelete(
                        DeliveryDownloadProtocolEntity.class);

        criteriaDelete.where(criteriaBuilder.lessThan(
                criteriaDelete.from(
                        DeliveryDownloadProtocolEntity.class).get(DeliveryDownloadProtocolEntity_.downloadStartedDate),
                deletionDate)
        );

        Query query = em.createQuery(criteriaDelete);
        return query.executeUpdate();
    }

    @Override
    public Slice<DownloadProtocolReport> getReportData(List<DownloadProtocolUserAddress> userEmails, Pageable pageable) {

        // An empty list applies no user filter and pages over all report data.
        if (userEmails.isEmpty()) {
            return downloadProtocolEntityRepository
                    .getReportData(pageable)
                    .map(mapper::map);
        } else {
            // The addresses are passed as a single comma-joined string. For example, a@x and b@y
            // become "a@x,b@y".
            String unmaskedAddresses = userEmails.stream()
                    .map(DownloadProtocolUserAddress::getAddress)
                    .collect(Collectors.joining(","));

            return downloadProtocolEntityRepository
                    .getReportData(unmaskedAddresses, pageable)
                    .map(mapper::map);
        }
    }
}
