/*
 * Immutable value that carries a submit box ticket creation from the application-layer PIP event
 * into an Amplitude SubmitBoxTicketCreated event. Instances come only from `from`, which copies
 * the four fields. buildEvent then turns the UUIDs into strings and the numeric security level
 * into Ampli's enum.
 */
package com.dravanix.productimprovementprogram.domain.productimprovementprogram.infrastructure;

import com.amplitude.ampli.Event;
import com.amplitude.ampli.SubmitBoxTicketCreated;
import com.dravanix.productimprovementprogram.domain.productimprovementprogram.application.SubmitboxTicketCreatedPipEvent;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SubmitboxTicketCreatedAmpliEvent implements AmpliEvent {

    boolean isCreatedByOwner;
    int securityLevel;
    @NonNull UUID submitboxId;
    @NonNull UUID submitboxTicketId;

    public static SubmitboxTicketCreatedAmpliEvent from(final SubmitboxTicketCreatedPipEvent submitboxTicketCreatedPipEvent) {
        return new SubmitboxTicketCreatedAmpliEvent(
                submitboxTicketCreatedPipEvent.isCreatedByOwner(),
                submitboxTicketCreatedPipEvent.getSecurityLevel(),
                submitboxTicketCreatedPipEvent.getSubmitboxId(),
                submitboxTicketCreatedPipEvent.getSubmitboxTicketId());
    }

    @Override
    public Event buildEvent() {
        return SubmitBoxTicketCreated.builder()
                .createdByOwner(isCreatedByOwner)
                .securityLevel(parseSecurityLevel(securityLevel))
                .submitboxId(submitboxId.toString())
                .submitboxTicketId(submitboxTicketId.toString())
                .build();
    }

    /**
     * Maps zero-based levels to one-based enum names; for example, 2 becomes LEVEL3. Any value
     * outside 0 to 3 yields null, which is handed to the builder unchanged.
     */
    private static SubmitBoxTicketCreated.SecurityLevel parseSecurityLevel(final int securityLevel) {
        return switch (securityLevel) {
            case 0 -> SubmitBoxTicketCreated.SecurityLevel.LEVEL1;
            case 1 -> SubmitBoxTicketCreated.SecurityLevel.LEVEL2;
            case 2 -> SubmitBoxTicketCreated.SecurityLevel.LEVEL3;
            case 3 -> SubmitBoxTicketCreated.SecurityLevel.LEVEL4;
            default -> null;
        };
    }

}
