/*
 * Builds download tickets bound to the user the security manager reports as logged in, and claims
 * any ticket type assignable to IDownloadTicket.
 */
package com.dravanix.server.transfer.ticket;

import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.server.manager.security.ISecurityManager;
import com.dravanix.server.model.transfer.DownloadTicket;

import lombok.AllArgsConstructor;
import lombok.Setter;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class DownloadTicketFactory implements ITransferTicketFactory {

    @Setter private ISecurityManager securityManager;

    @Override public ITransferTicket createTicket(long commitThreshold) {

        // The user is looked up on each call, so every ticket gets whoever is logged in at
        // creation time, along with the unchanged threshold.
        return new DownloadTicket(commitThreshold, securityManager.findLoggedInUser());
    }

    @Override public boolean supportsTicket(Class<? extends ITransferTicket> ticketType) {

        // isAssignableFrom accepts IDownloadTicket itself as well as any subinterface or
        // implementing class.
        return IDownloadTicket.class.isAssignableFrom(ticketType);
    }
}
