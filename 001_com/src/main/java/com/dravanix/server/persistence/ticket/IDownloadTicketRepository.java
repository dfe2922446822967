/*
 * Spring Data JPA repository for DownloadTicket entities, queried mostly by delivery uuid combined
 * with a numeric state threshold, plus lookups by file uuid, creator and share. Derived deletes
 * and finders come from method names. The JPQL queries join the fileUuids element collection,
 * FileNode, Delivery and DeliveryShare.
 */
package com.dravanix.server.persistence.ticket;

import com.dravanix.model.ISender;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.model.transfer.DownloadTicket;

import jakarta.persistence.QueryHint;

import java.util.List;
import java.util.Set;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

/** Repository for DownloadTicket */
public interface IDownloadTicketRepository extends JpaRepository<DownloadTicket, Long> {

    /**
     * Derived deletes load the matching entities and remove them one at a time, returning how many
     * were removed. The shareUuid argument is compared with deliveryUuid.
     */
    int deleteAllByDeliveryUuidAndStateGreaterThanEqual(String shareUuid, int ticketState);
    int deleteAllBySender(ISender sender);

    @QueryHints(@QueryHint(name = "org.hibernate.cacheable", value = "true"))
    IDownloadTicket findByUuid(String downloadTicketUuid);
    List<IDownloadTicket> findAllByCreatedBy(final String recipient);
    List<IDownloadTicket> findAllByDeliveryUuidAndStateGreaterThanEqual(String deliveryUuid, int ticketState);

    Set<IDownloadTicket> findDistinctByDeliveryUuidInAndStateGreaterThanEqual(Set<String> deliveryUuids, int ticketState);

    /**
     * Finds the ticket that holds this file uuid for this recipient with state below 30. If more
     * than one ticket matches, Spring Data throws IncorrectResultSizeDataAccessException rather
     * than picking one.
     */
    @Query("select d from DownloadTicket d inner join d.recipient recipient inner join d.fileUuids f where f = :fileNodeUuid and recipient.uuid = :recipientUuid and d.state < 30")
    IDownloadTicket findByFileNodeUuidAndRecipientUuidAndNotCommitted(@Param("fileNodeUuid") String fileNodeUuid, @Param("recipientUuid") String recipientUuid);

	@Query("from DownloadTicket d where d.deliveryUuid = :deliveryUuid and d.state < 30")
    IDownloadTicket findByDeliveryUuidAndUncommitted(@Param("deliveryUuid") String deliveryUuid);


	@Query("from DownloadTicket d where d.deliveryUuid = :deliveryUuid and d.callingAgent = :callingAgent and d.state < 30")
    Set<IDownloadTicket> findByDeliveryUuidAndCallingAgentAndUncommitted(@Param("deliveryUuid") String deliveryUuid, @Param("callingAgent") String callingAgent);

    @Query("from DownloadTicket d where d.deliveryUuid = :deliveryUuid and d.state < 40")
    List<IDownloadTicket> findAllByDeliveryUuidAndNotDeleted(@Param("deliveryUuid") String deliveryUuid);

    @Query("from DownloadTicket d inner join d.fileUuids f where f = :fileNodeUuid")
    List<IDownloadTicket> findAllByFileNodeUuid(@Param("fileNodeUuid") String fileNodeUuid);

    /**
     * Returns the names of FileNodes whose uuid appears in the ticket's fileUuids. File uuids with
     * no FileNode add nothing, and an unknown ticket gives an empty list.
     */
    @Query("""
    select fn.name
    from FileNode fn
    where fn.uuid in (
        select fuuid
        from DownloadTicket dt
        join dt.fileUuids fuuid
        where dt.uuid = :downloadTicketUuid
    )
    """)
    List<String> findFilenamesByDownloadTicketUuid(@Param("downloadTicketUuid") String downloadTicketUuid);

    /**
     * Returns tickets with state 30 or more whose delivery belongs to the DeliveryShare with this
     * uuid. The Java argument shareId is bound under the name shareUuid.
     */
    @Query("select dt from DownloadTicket dt inner join Delivery d on dt.deliveryUuid = d.uuid inner join DeliveryShare ds on d.uuid in (select delivery.uuid from ds.deliveries delivery) where ds.uuid = :shareUuid and dt.state >= 30")
    List<IDownloadTicket> findAllByShareIdAndCommitted(@Param("shareUuid") String shareId);


}
