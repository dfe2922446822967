package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.DomainEvent;

import java.util.UUID;

/**
 * An event about one secutransfer user. The raw UUID of the user is carried; the typed id is
 * derived from it.
 */
public interface SecutransferUserEvent extends DomainEvent {

    UUID getSecutransferUserId();

    default SecutransferUserId secutransferUserId() {
        return SecutransferUserId.from(getSecutransferUserId());
    }

    @Override
    default UUID getAggregateId() {
        return getSecutransferUserId();
    }
}
