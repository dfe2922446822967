/*
 * JPA access to transfer tickets: lookup by uuid, a list of unpaused tickets below state 30, and
 * persisting new tickets through the shared entity manager.
 */
package com.dravanix.server.persistence.custom;

import com.dravanix.model.transfer.ITransferTicket;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class TransferTicketRepository implements ITransferTicketRepository {
    private final EntityManager em;

    @Override
    public ITransferTicket findByUuid(String uuid) {
        TypedQuery<ITransferTicket> query = em.createQuery(
            "from com.dravanix.model.transfer.ITransferTicket ticket where ticket.uuid = :uuid",
            ITransferTicket.class
        );
        query.setParameter("uuid", uuid);

        // getResultList plus findFirst yields null when nothing matches and, unlike
        // getSingleResult, does not throw when several tickets share a uuid.
        return query.getResultList().stream().findFirst().orElse(null);
    }

    @Override
    public List<ITransferTicket> findAllByUncommittedAndUnpaused() {
        // Paused tickets are left out whatever their state, and no ordering is requested, so
        // results come back in database order.
        return em
            .createQuery(
                "from com.dravanix.model.transfer.ITransferTicket ticket " +
                    "where ticket.paused = false " +
                    "and ticket.state < 30",  // states below 30 count as not yet committed
                ITransferTicket.class
            )
            .getResultList();
    }

    @Override
    public void save(ITransferTicket transferTicket) {
        // persist only makes the ticket managed; the insert is written when the persistence
        // context flushes, such as at transaction commit.
        em.persist(transferTicket);
    }
}
