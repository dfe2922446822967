/*
 * Immutable wrapper around a list of forwarded inboxes, created through from.
 */
package com.dravanix.secumails.domain.inboxforwarding.graphql;

import java.util.List;

import lombok.Value;

@Value(staticConstructor = "from")
public class InboxForwardingGraphQlView {
    List<ForwardedInbox> forwardedInboxes;
}
