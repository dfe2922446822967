package com.dravanix.model;

/**
 * A stored ticket that is valid until its expiration time stamp; the expired ticket clean-up deletes the tickets of
 * every entity that implements it.
 */
public interface IExpirableTicket {

    long getExpirationTimestamp();
}
