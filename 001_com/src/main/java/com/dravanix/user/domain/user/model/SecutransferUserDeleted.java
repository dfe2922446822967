/*
 * Immutable event built only through now(), which stamps the current time and unwraps the typed id
 * into the raw UUID that SecutransferUserEvent reads back as the aggregate id.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * A user has been deleted. The event carries all of the user's data, because the USER row is gone
 * when it is raised.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUserDeleted implements SecutransferUserEvent {

    /**
     * Lombok leaves initialized final fields out of the constructor, so each event gets its own
     * random id here rather than from a caller.
     */
    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID secutransferUserId;

    @NonNull
    SecutransferUserEmail secutransferUserEmail;

    @NonNull
    SecutransferUserFullName secutransferUserFullName;

    @NonNull
    SecutransferUserState secutransferUserState;

    @NonNull
    SecutransferUserAccountType secutransferUserAccountType;

    public static SecutransferUserDeleted now(final SecutransferUserId secutransferUserId,
            final SecutransferUserEmail secutransferUserEmail,
            final SecutransferUserFullName secutransferUserFullName,
            final SecutransferUserState secutransferUserState,
            final SecutransferUserAccountType secutransferUserAccountType) {
        return new SecutransferUserDeleted(UniformPreciseTime.now(), secutransferUserId.getId(), secutransferUserEmail,
                secutransferUserFullName, secutransferUserState, secutransferUserAccountType);
    }
}
