/*
 * Immutable event describing a created submitbox ticket. The static from factory is the only way
 * to build one. The Lombok-generated private constructor throws NullPointerException if either
 * UUID is null.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.application;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SubmitboxTicketCreatedPipEvent implements PipEvent {

    boolean isCreatedByOwner;

    int securityLevel;

    @NonNull UUID submitboxId;

    @NonNull UUID submitboxTicketId;

    public static SubmitboxTicketCreatedPipEvent from(final boolean isCreatedByOwner, final int securityLevel, final UUID submitBoxId, final UUID submitBoxTicketId) {
        return new SubmitboxTicketCreatedPipEvent(isCreatedByOwner, securityLevel, submitBoxId, submitBoxTicketId);
    }

}
