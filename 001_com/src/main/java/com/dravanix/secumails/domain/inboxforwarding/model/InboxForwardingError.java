/*
 * Common contract for inbox forwarding failures: each one exposes a non-null reason code.
 */
package com.dravanix.secumails.domain.inboxforwarding.model;

import lombok.NonNull;

public interface InboxForwardingError {

     @NonNull
     InboxForwardingErrorCode getReason();
 }
