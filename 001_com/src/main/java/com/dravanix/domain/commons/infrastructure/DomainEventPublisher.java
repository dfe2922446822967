package com.dravanix.domain.commons.infrastructure;

import com.dravanix.domain.commons.model.DomainEvent;

/**
 * Hands domain events on to their listeners.
 */
public interface DomainEventPublisher {

    void publish(DomainEvent event);
}
