package com.dravanix.e2ee.domain.secupass.modelv2;

import com.dravanix.domain.commons.model.DomainEvent;

/**
 * An event about the version 2 SecuPass key pair of a user.
 */
public interface SecuPassV2Event extends DomainEvent {
}
