package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

/**
 * Port to the SecuPasses of the users, without their version 2 key pairs.
 */
public interface SecuPasses {

    Optional<SecuPass> findByUserId(SecutransferUserId secutransferUserId);

    /**
     * Applies the event and publishes it. Empty when the event's SecuPass could not be written.
     */
    Optional<SecuPass> trigger(SecuPassEvent secuPassEvent);
}
