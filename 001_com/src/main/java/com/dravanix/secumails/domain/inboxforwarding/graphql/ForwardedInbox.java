/*
 * Immutable GraphQL value holding one inbox owner's address, with null rejected.
 */
package com.dravanix.secumails.domain.inboxforwarding.graphql;

import lombok.NonNull;
import lombok.Value;

@Value(staticConstructor = "from")
public class ForwardedInbox {
    @NonNull
    String inboxOwnerAddress;
}
