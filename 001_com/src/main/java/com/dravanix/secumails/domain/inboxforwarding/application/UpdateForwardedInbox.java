/*
 * Applies a batch of add and remove requests to the forwarded inboxes. After the release flag and
 * the user's permission are checked, each pair of email and action goes to CreateForwardedInbox or
 * RemoveForwardedInbox in list order. The result is an optional error rather than a value.
 */
package com.dravanix.secumails.domain.inboxforwarding.application;

import static com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationErrorCode.RELEASE_FLAG_IS_NOT_ENABLED;
import static com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationErrorCode.UNKNOWN_ACTION_TYPE;
import static com.dravanix.secumails.domain.inboxforwarding.application.InboxForwardingApplicationErrorCode.USER_NOT_ALLOWED;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.domain.commons.model.OptionalError;
import com.dravanix.secumails.domain.inboxforwarding.graphql.InboxOwnerUpdateAction;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingIfAllowed;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import io.vavr.Tuple2;

import java.util.List;
import java.util.Optional;

public record UpdateForwardedInbox(IConfigManager configManager,
                                   CreateForwardedInbox createForwardedInbox,
                                   RemoveForwardedInbox removeForwardedInbox,
                                   InboxForwardingIfAllowed inboxForwardingIfAllowed,
                                   FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService,
                                   boolean inboxForwardingEnabled) {

    /**
     * Returns the flag error or the permission error before any change is made; once permitted,
     * every entry is processed even if an earlier one failed.
     */
    public Optional<InboxForwardingError> updateForwardedInbox(List<Tuple2<SecutransferUserEmail, InboxOwnerUpdateAction>> listOfEmailsAndActions) {
        if (!inboxForwardingEnabled) {
            return Optional.of(InboxForwardingApplicationError.from(RELEASE_FLAG_IS_NOT_ENABLED));
        }

        Optional<InboxForwardingError> resultError;

        var currentlyAuthenticated = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

        if (inboxForwardingIfAllowed.isAllowedForUser(currentlyAuthenticated)) {
            // Starts as success; only an unknown action overwrites it, and later entries never
            // reset it, so one unknown action makes the whole batch report failure while the valid
            // entries are still applied.
            resultError = OptionalError.success();

            for (Tuple2<SecutransferUserEmail, InboxOwnerUpdateAction> tuple : listOfEmailsAndActions) {
                final var action = tuple._2;

                // A null action makes the switch throw a NullPointerException, stopping the loop
                // with earlier entries already applied.
                switch (action) {
                    case ADD -> {
                        var secutransferUserEmail = tuple._1();
                        // The result of create is not inspected; that method always returns a
                        // success.
                        createForwardedInbox.create(secutransferUserEmail);
                    }

                    case REMOVE ->
                            removeForwardedInbox.remove(tuple._1());
                    default -> resultError = OptionalError.fail(InboxForwardingApplicationError.from(UNKNOWN_ACTION_TYPE));
                }
            }
        } else {
            resultError = OptionalError.fail(InboxForwardingApplicationError.from(USER_NOT_ALLOWED));
        }

        return resultError;
    }

}
