/*
 * Blocks an upload ticket by handing the whole check to the quota manager's group quota check.
 * This voter only limits the check to upload tickets and lets any exception from the manager pass
 * through unchanged.
 */
package com.dravanix.server.manager.transfer.authorization;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.quota.IQuotaManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class GroupQuotaAuthorizationVoter implements ITransferTicketAuthorizationVoter {

	private IQuotaManager quotaManager;

	@Override
	public void authorize(ITransferTicket ticket) throws TransferAuthorizationFailedException {
		quotaManager.checkTransferTicketGroupsQuota(ticket);
	}

	@Autowired
	public void setQuotaManager(@Qualifier("quotaManager") IQuotaManager quotaManager) {
		this.quotaManager = quotaManager;
	}

	@Override
	public boolean supportsTicket(ITransferTicket ticket) {
		// Accepts any ticket whose class implements IUploadTicket, including subtypes.
		return IUploadTicket.class.isAssignableFrom(ticket.getClass());
	}
}
