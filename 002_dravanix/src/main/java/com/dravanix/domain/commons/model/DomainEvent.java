package com.dravanix.domain.commons.model;

import java.util.UUID;

/**
 * Something that happened in a domain, published to its listeners.
 */
public interface DomainEvent {

    /**
     * The id of the aggregate the event belongs to, for example the file of a file event.
     */
    UUID getAggregateId();
}
