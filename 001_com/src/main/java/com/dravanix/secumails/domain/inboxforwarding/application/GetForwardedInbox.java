/*
 * Lists the emails of all forwarded inboxes for the authenticated user. The release flag is
 * checked first, then the current user is resolved and checked against the permission rule, and
 * only then is the forwarding store read. Each failing check returns a fail result carrying its
 * own error code.
 */
package com.dravanix.secumails.domain.inboxforwarding.application;

import static com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationErrorCode.RELEASE_FLAG_IS_NOT_ENABLED;
import static com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationErrorCode.USER_NOT_ALLOWED;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.inboxforwarding.graphql.ForwardedInbox;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingIfAllowed;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardings;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;

import io.vavr.control.Either;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class GetForwardedInbox {

    private final InboxForwardings inboxForwardings;
    private final InboxForwardingIfAllowed inboxForwardingIfAllowed;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
    private final boolean inboxForwardingEnabled;

    public Either<InboxForwardingError, List<ForwardedInbox>> listForwardedInboxes() {
        // Checking the flag before resolving the user means a disabled feature never triggers the
        // authentication lookup.
        if (!inboxForwardingEnabled) {
            return Result.fail(InboxForwardingApplicationError.from(RELEASE_FLAG_IS_NOT_ENABLED));
        }

        var currentlyAuthenticated = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        if (inboxForwardingIfAllowed.isAllowedForUser(currentlyAuthenticated)) {
            // Each stored entry is reduced to its address string; Stream.toList returns an
            // unmodifiable list, and an empty store yields an empty success list.
            List<ForwardedInbox> forwardedInboxes = inboxForwardings.findAll().stream().map(secutransferUserEmail -> ForwardedInbox.from(secutransferUserEmail.getEmail())).toList();
            return Result.success(forwardedInboxes);
        } else {
            return Result.fail(InboxForwardingApplicationError.from(USER_NOT_ALLOWED));
        }
    }

}
