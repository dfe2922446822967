/*
 * Periodically clears the segment transfer cache of the download transfer manager, in one
 * transaction, with concurrent runs disallowed by Quartz.
 */
package com.dravanix.server.cron;

import com.dravanix.server.manager.transfer.ITransferManager;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@DisallowConcurrentExecution
@Log4j2
@Component
public class TransferCacheCleanUpCronBean extends AbstractExecuteInOneTransactionCronBean {

	private ITransferManager downloadTransferManager;

	
	@Override
	public void doExecuteInOneTransaction() {
		downloadTransferManager.cleanUpSegmentTransferCache();
	}

	/**
	 * The qualifier picks the download transfer manager bean among other ITransferManager
	 * implementations.
	 */
	@Autowired
	public void setDownloadTransferManager(@Qualifier("downloadTransferManager") final ITransferManager downloadTransferManager) {
		this.downloadTransferManager = downloadTransferManager;
	}

}
