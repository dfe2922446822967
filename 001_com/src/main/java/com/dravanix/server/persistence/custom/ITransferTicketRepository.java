/*
 * Contract for loading transfer tickets by uuid, listing unpaused uncommitted ones, and persisting
 * new tickets.
 */
package com.dravanix.server.persistence.custom;

import com.dravanix.model.transfer.ITransferTicket;

import java.util.List;

public interface ITransferTicketRepository {
    ITransferTicket findByUuid(String uuid);

    List<ITransferTicket> findAllByUncommittedAndUnpaused();

    void save(ITransferTicket transferTicket);
}
