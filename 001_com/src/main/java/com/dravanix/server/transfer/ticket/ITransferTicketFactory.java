package com.dravanix.server.transfer.ticket;

import com.dravanix.model.transfer.ITransferTicket;

/**
 * A caller picks a factory through supportsTicket, so each ticket type should be claimed by
 * exactly one implementation.
 */
public interface ITransferTicketFactory {

    /**
     * Creates a new ticket.
     * @param commitThreshold The commit threshold of the ticket.
     * @return Returns the ticket.
     */
    ITransferTicket createTicket(long commitThreshold);

    /**
     * Returns true if the given ticket type is supported.
     * @param ticketType Type of ticket to support.
     * @return Returns true if the given ticket type is supported.
     */
    boolean supportsTicket(Class<? extends ITransferTicket> ticketType);
}
