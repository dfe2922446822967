package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

/**
 * Port to both SecuPasses of the users.
 */
public interface SecuPassesX {

    /**
     * Applies the event and publishes it.
     */
    Optional<SecuPassX> trigger(SecuPassXEvent secuPassXEvent);

    /**
     * Empty when the user has no SecuPass.
     */
    Optional<SecuPassX> findByUserId(SecutransferUserId userId);
}
