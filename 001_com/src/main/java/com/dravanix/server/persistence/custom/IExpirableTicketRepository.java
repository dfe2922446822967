/*
 * Contract for removing expirable tickets older than a timestamp, returning the count.
 */
package com.dravanix.server.persistence.custom;

public interface IExpirableTicketRepository {
    int deleteByExpirationTimestampLessThan(long timestamp);
}
