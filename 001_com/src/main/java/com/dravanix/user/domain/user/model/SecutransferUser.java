package com.dravanix.user.domain.user.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

/**
 * Domain view of a user. State and account type are only known when the user was read from the
 * USER table; a user built from an event's data alone leaves them null.
 */
@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUser {

    @NonNull
    SecutransferUserId id;

    @NonNull
    SecutransferUserEmail email;

    @NonNull
    SecutransferUserFullName fullName;

    SecutransferUserState state;

    SecutransferUserAccountType accountType;

    public static SecutransferUser from(final SecutransferUserId id,
                                        final SecutransferUserEmail email,
                                        final SecutransferUserFullName fullName) {
        return new SecutransferUser(id, email, fullName, null, null);
    }

    public static SecutransferUser from(final SecutransferUserId id,
                                        final SecutransferUserEmail email,
                                        final SecutransferUserFullName fullName,
                                        final SecutransferUserState state,
                                        final SecutransferUserAccountType accountType) {
        return new SecutransferUser(id, email, fullName, state, accountType);
    }
}
