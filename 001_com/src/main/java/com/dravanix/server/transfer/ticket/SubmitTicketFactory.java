/*
 * Builds submit tickets bound to the user the security manager reports as logged in, and claims
 * any ticket type assignable to ISubmitTicket.
 */
package com.dravanix.server.transfer.ticket;

import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.model.transfer.SubmitTicket;

import lombok.AllArgsConstructor;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class SubmitTicketFactory implements ITransferTicketFactory {

    @Setter private ISecurityManager securityManager;

    @Override public ITransferTicket createTicket(long commitThreshold) {

        // The user is looked up on each call, so every ticket gets whoever is logged in at
        // creation time, along with the unchanged threshold.
        return new SubmitTicket(commitThreshold, securityManager.findLoggedInUser());
    }

    @Override public boolean supportsTicket(Class<? extends ITransferTicket> ticketType) {

        // This check also matches types that are upload tickets too, which UploadTicketFactory
        // explicitly declines.
        return ISubmitTicket.class.isAssignableFrom(ticketType);
    }
}
