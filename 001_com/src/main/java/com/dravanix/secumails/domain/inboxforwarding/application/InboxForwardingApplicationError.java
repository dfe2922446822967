/*
 * Immutable error value wrapping one error code; Lombok's @Value gives it getters, equals and
 * hashCode, and the private constructor leaves from as the only way to build one.
 */
package com.dravanix.secumails.domain.inboxforwarding.application;

import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingErrorCode;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class InboxForwardingApplicationError implements InboxForwardingError {

    /**
     * Lombok rejects a null code with a NullPointerException.
     */
    @NonNull InboxForwardingErrorCode reason;

    public static InboxForwardingApplicationError from(InboxForwardingErrorCode inboxForwardingErrorCode) {
        return new InboxForwardingApplicationError(inboxForwardingErrorCode);
    }
}
