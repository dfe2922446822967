/*
 * Blocks an upload ticket that would exceed the global quota or the storage quota. It asks the
 * quota manager how many bytes are still left to transfer and lets that manager run its global
 * check. It then has the storage manager check those remaining bytes, turning a storage allocation
 * failure into a quota-exceeded error.
 */
package com.dravanix.server.manager.transfer.authorization;

import com.dravanix.exception.transfer.TransferAuthorizationFailedException;
import com.dravanix.exception.transfer.TransferQuotaExceededException;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.server.manager.quota.IQuotaManager;
import com.dravanix.server.manager.storage.IStorageManager;
import com.dravanix.storage.exception.StorageAllocationException;
import com.dravanix.util.FileUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class GlobalQuotaAuthorizationVoter implements ITransferTicketAuthorizationVoter {

	private IStorageManager storageManager;
	private IQuotaManager quotaManager;

	/**
	 * Quota checks which need to be done with the global quota.
	 */
	@Override
	public void authorize(ITransferTicket ticket) throws TransferAuthorizationFailedException {

		// This value is read before the global check and is reused for both the storage check and
		// the error message.
		long contentLengthLeft = quotaManager.getContentLengthLeftToTransferForTicket(ticket);

		// check global quota
		quotaManager.checkTransferTicketGlobalQuota(ticket);

		try {
			// Zero or a negative value means nothing is left to upload, so the storage check is
			// skipped.
			if (contentLengthLeft > 0) {
				storageManager.checkStorageQuota(contentLengthLeft);
			}
		} catch (StorageAllocationException e) {
			// This is the room the storage still had. For example, a quota of 10 GB with 8 GB used
			// gives 2 GB allowed, which the message reports against the bytes still to upload, say
			// 3 GB.
			long allowed = e.getQuota() - e.getUsedSpace();
			throw new TransferQuotaExceededException(
					"Maximum storage quota exceeded for ticket [" + ticket.getUuid() + "]. Allowed "
							+ FileUtil.bytesToString(allowed, false) + " (quota: "
							+ FileUtil.bytesToString(e.getQuota(), false) + ") but would be "
							+ FileUtil.bytesToString(contentLengthLeft, false) + ".",
					allowed, contentLengthLeft);
		}
	}

	@Autowired
	public void setQuotaManager(@Qualifier("quotaManager") IQuotaManager quotaManager) {
		this.quotaManager = quotaManager;
	}

	@Autowired
	public void setStorageManager(@Qualifier("storageManager") IStorageManager storageManager) {
		this.storageManager = storageManager;
	}

	@Override
	public boolean supportsTicket(ITransferTicket ticket) {
		return IUploadTicket.class.isAssignableFrom(ticket.getClass());
	}
}
