package com.dravanix.tfa.domain.app.model;

import com.dravanix.domain.commons.model.DomainEvent;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * The authenticator app registration of a user has been removed; the user has to register an app
 * again at the next login.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AuthAppUserResetted implements DomainEvent {

    @NonNull
    UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @NonNull
    UUID forUser;

    public static AuthAppUserResetted now(final SecutransferUserId forUser) {
        return new AuthAppUserResetted(UniformPreciseTime.now(), forUser.getId());
    }

    @Override
    public UUID getAggregateId() {
        return forUser;
    }
}
