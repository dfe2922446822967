/*
 * GraphQL entry points for reading and changing which inbox owners are forwarded. Each resolver
 * calls one application service and turns a failed result into a thrown exception through
 * InboxForwardingErrorHandler, so clients see either data or a GraphQL error. The mutation first
 * validates every address and only then hands the whole batch to UpdateForwardedInbox.
 */
package com.dravanix.secumails.domain.inboxforwarding.graphql;

import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.inboxforwarding.application.GetForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.application.UpdateForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingValidationError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.Tuple2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class InboxForwardingGraphQlService {
    private final UpdateForwardedInbox updateForwardedInbox;
    private final GetForwardedInbox getForwardedInbox;



    /**
     * Returns the forwarded inboxes from GetForwardedInbox; a failure becomes a thrown exception
     * instead of a partial result.
     */
    @DgsQuery(field = "listForwardedInboxes")
    public Collection<ForwardedInbox> listForwardedInboxes() {
        var either = getForwardedInbox.listForwardedInboxes();

        // throwException always throws, so get() is reached only on success.
        if (Result.hasFailed(either)) {
            var reason = either.getLeft();
            InboxForwardingErrorHandler.throwException(reason);
        }

        return either.get();
    }

    /**
     * Returns true only when every address was valid and the batch update reported no error.
     */
    @DgsMutation(field = "updateForwardedInbox")
    public Boolean updateForwardedInbox(
            @InputArgument(name = "updateForwardedInboxInput") List<UpdateForwardedInboxInput> updateForwardedInboxInput) {

        List<Tuple2<SecutransferUserEmail, InboxOwnerUpdateAction>> request = new ArrayList<>();
        // Validation runs over the whole list before any update, so the first invalid address
        // aborts the mutation and nothing is changed. An empty list still reaches the update with
        // an empty request.
        updateForwardedInboxInput.forEach(input -> {
            var inboxOwnerEmail = SecutransferUserEmail.from(input.getForInboxOwnerAddress());
            if (Result.hasFailed(inboxOwnerEmail)) {
                InboxForwardingErrorHandler.throwException(InboxForwardingValidationError.from(
                        InboxForwardingValidationErrorCode.EMAIL_ADDRESS_IS_NOT_VALID,
                        inboxOwnerEmail.getLeft()
                ));
                // Not reached in practice, because throwException throws.
                return;
            }

            request.add(new Tuple2<>(inboxOwnerEmail.get(), input.getUpdateAction()));

        });

        // consume the request
        var e = updateForwardedInbox.updateForwardedInbox(request);
        // The update reports its outcome as an optional error rather than a value, so success
        // means no failure is present.
        if (OptionalError.hasFailed(e)) {
            var failure = OptionalError.getFailure(e);
            InboxForwardingErrorHandler.throwException(failure);
        }

        return true;
    }


}
