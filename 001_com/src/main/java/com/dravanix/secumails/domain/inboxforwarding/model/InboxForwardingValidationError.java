/*
 * Immutable inbox forwarding validation failure, created through the static factory from. It pairs
 * a reason code with the argument-related validation errors, and both must be non-null.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(staticName = "from")
public class InboxForwardingValidationError implements InboxForwardingError {

    @NonNull
    InboxForwardingErrorCode reason;
    @NonNull
    ArgumentRelatedValidationErrors argumentRelatedValidationErrors;
}
