/*
 * Builds upload tickets bound to the user the security manager reports as logged in, and claims
 * upload ticket types except those that are also submit tickets.
 */
package com.dravanix.server.transfer.ticket;

import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.model.transfer.UploadTicket;

import lombok.AllArgsConstructor;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class UploadTicketFactory implements ITransferTicketFactory {

    @Setter private ISecurityManager securityManager;

    @Override public ITransferTicket createTicket(long commitThreshold) {

        // The logged-in user is resolved per call, so each ticket carries the current user at
        // creation time.
        return new UploadTicket(commitThreshold, securityManager.findLoggedInUser());
    }

    @Override public boolean supportsTicket(Class<? extends ITransferTicket> ticketType) {

        // The second condition leaves a type that is both IUploadTicket and ISubmitTicket
        // unclaimed here, so only SubmitTicketFactory's check matches it rather than both.
        return IUploadTicket.class.isAssignableFrom(ticketType)
            && !ISubmitTicket.class.isAssignableFrom(ticketType);
    }
}
