/*
 * Removes the forwarding entry matching a given email, looking it up first so that the stored
 * instance, not the caller's, is passed to the store.
 */
package com.dravanix.secumails.domain.inboxforwarding.application;

import com.dravanix.secumails.domain.inboxforwarding.model.InboxForwardings;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

@AllArgsConstructor
@Log4j2
public class RemoveForwardedInbox {

    private final InboxForwardings inboxForwardings;

    void remove(final SecutransferUserEmail email) {
        log.info("removing inbox forwarding with email {}", email.getEmail());

        Optional<SecutransferUserEmail> byEmail = inboxForwardings.findByEmail(email);

        // A missing entry is not an error: it is only logged as a warning and the method returns
        // normally.
        if (byEmail.isPresent()) {
            SecutransferUserEmail emailToBeRemoved = byEmail.get();
            inboxForwardings.remove(emailToBeRemoved);
        } else {
            log.warn("Can not remove inbox forwarding because the email {} has not been found", email.getEmail());
        }
    }
}
