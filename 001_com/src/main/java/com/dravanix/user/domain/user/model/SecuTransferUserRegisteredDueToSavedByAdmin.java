package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * An admin has saved a user, which registered it. The user must already be persisted when this event is triggered.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecuTransferUserRegisteredDueToSavedByAdmin implements SecutransferUserEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID secutransferUserId;

    @NonNull
    SecutransferUserEmail secutransferUserEmail;

    public static SecuTransferUserRegisteredDueToSavedByAdmin now(final SecutransferUserId secutransferUserId,
            final SecutransferUserEmail secutransferUserEmail) {
        return new SecuTransferUserRegisteredDueToSavedByAdmin(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail);
    }
}
