package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.domain.commons.model.DomainEvent;

/**
 * An event about both SecuPasses of a user.
 */
public interface SecuPassXEvent extends DomainEvent {
}
