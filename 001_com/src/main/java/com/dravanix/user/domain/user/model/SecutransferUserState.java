package com.dravanix.user.domain.user.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Registration state of a user, derived from the numeric STATE column of the USER table. A user
 * row starts at 10 and is set to 40 once the account is activated or signed up.
 */
@Getter
@RequiredArgsConstructor
public enum SecutransferUserState {
    UNREGISTERED(10),
    REGISTERED(40);

    private final int code;

    /**
     * Every state below 40 counts as unregistered, every state from 40 on as registered.
     */
    public static SecutransferUserState getState(final int state) {
        return state >= REGISTERED.code ? REGISTERED : UNREGISTERED;
    }

    public boolean isRegistered() {
        return this == REGISTERED;
    }
}
