/*
 * Spring Data JPA repository for SubmitTicket entities, with two bulk deletes keyed on the sender
 * and lookups by uuid or by delivery.
 */
package com.dravanix.server.persistence.submit;

import com.dravanix.model.ISender;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.server.model.transfer.SubmitTicket;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/** Repository for SubmitTicket */
public interface ISubmitTicketRepository extends JpaRepository<SubmitTicket, Long> {

    @Modifying 
    @Query(value = "delete from UPLOADTICKET_FILEUUIDS where UPLOADTICKET_ID in (select ID from UPLOADTICKET where SENDER_ID = :senderId)", nativeQuery = true)
    int deleteTicketFiles(@Param("senderId") Long senderId);
    @Modifying 
    @Query("delete from SubmitTicket ticket where ticket.sender = :sender")
    int deleteAllBySender(@Param("sender") ISender sender);
    ISubmitTicket findByUuid(String uuid);

    /**
     * Returns tickets whose targetFolderUuid is the uuid of a SubmitShare linked to this delivery.
     * The inner join on deliveries drops tickets that have no such share.
     */
    @Query("select submitTicket from SubmitTicket submitTicket left join SubmitShare share on submitTicket.targetFolderUuid = share.uuid inner join share.deliveries delivery where delivery.uuid = :deliveryUuid")
    List<ISubmitTicket> findAllByDeliveryUuid(@Param("deliveryUuid") String deliveryUuid);

}
