/*
 * Declares quota operations on top of IQuotaService. They check that a transfer ticket's remaining
 * bytes fit the global and group storage limits, throwing TransferQuotaExceededException if not,
 * and look up quotas and usage.
 */
package com.dravanix.server.manager.quota;

import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.service.IQuotaService;

public interface IQuotaManager extends IQuotaService {
    void checkTransferTicketGlobalQuota(ITransferTicket ticket) throws TransferQuotaExceededException;

    void checkTransferTicketGroupsQuota(ITransferTicket ticket) throws TransferQuotaExceededException;

    Long getContentLengthLeftToTransferForTicket(ITransferTicket ticket);

    Quota getQuotaForLoggedInUser();

    Long getCurrentSpaceUsedByUser(String userUuid);
}
