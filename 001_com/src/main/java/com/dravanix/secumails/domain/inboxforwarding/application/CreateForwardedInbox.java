/*
 * Adds an email to the inbox forwardings unless an entry for it already exists, so repeated adds
 * are harmless and return the stored entry.
 */
package com.dravanix.secumails.domain.inboxforwarding.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardingError;
import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardings;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
public class CreateForwardedInbox {

    final InboxForwardings inboxForwardings;

    /**
     * Always returns a success: an existing match is logged as a warning and returned, otherwise
     * the newly created entry is returned; no failure value is produced here.
     */
    Either<InboxForwardingError, SecutransferUserEmail> create(final SecutransferUserEmail secutransferUserEmail) {
        Optional<SecutransferUserEmail> byEmail1 = inboxForwardings.findByEmail(secutransferUserEmail);

        SecutransferUserEmail result;
        if (byEmail1.isPresent()) {
            log.warn("inbox forwarding with email {} already exists.", secutransferUserEmail.getEmail());
            result = byEmail1.get();
        } else {
            result = inboxForwardings.create(secutransferUserEmail);
        }

        return Result.success(result);
    }
}
