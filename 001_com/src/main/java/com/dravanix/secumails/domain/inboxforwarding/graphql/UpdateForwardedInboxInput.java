/*
 * Mutation input pairing an inbox owner's address with the action to apply, read through getters.
 */
package com.dravanix.secumails.domain.inboxforwarding.graphql;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class UpdateForwardedInboxInput {
    @NonNull
    private String forInboxOwnerAddress;
    @NonNull
    private InboxOwnerUpdateAction updateAction;
}
