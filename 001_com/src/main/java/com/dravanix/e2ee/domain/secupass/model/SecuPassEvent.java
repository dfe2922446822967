package com.dravanix.e2ee.domain.secupass.model;

import java.util.UUID;
import com.dravanix.domain.commons.model.DomainEvent;

/**
 * An event about the SecuPass of a user alone, without its version 2 key pair.
 */
public interface SecuPassEvent extends DomainEvent {

    SecuPass getSecuPass();

    @Override
    default UUID getAggregateId() {
        return getSecuPass().getSecutransferUserId().getId();
    }
}
