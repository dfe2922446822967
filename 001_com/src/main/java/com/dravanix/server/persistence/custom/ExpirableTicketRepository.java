/*
 * Bulk-deletes expirable tickets whose expiration timestamp is strictly before the given time and
 * returns how many were removed.
 */
package com.dravanix.server.persistence.custom;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class ExpirableTicketRepository implements IExpirableTicketRepository {
    private final EntityManager em;

    @Override
    public int deleteByExpirationTimestampLessThan(long timestamp) {
        // A JPQL bulk delete skips the persistence context, so tickets already loaded stay in
        // memory; executeUpdate needs an active transaction.
        Query query = em.createQuery("delete from com.dravanix.model.IExpirableTicket ticket where ticket.expirationTimestamp < :timestamp");
        query.setParameter("timestamp", timestamp);
        return query.executeUpdate();
    }
}
