package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.transfer.ISegmentTransferCache;

import java.util.Map;

/**
 * A functional interface to ease the call to commit a transfer cache by a download transfer.
 */
@FunctionalInterface
public interface IDownloadCommitManager {

	/**
	 * Commits the given {@link com.dravanix.transfer.ISegmentTransferCache segmentTransferCache} to the repository.
	 *
	 * @param segmentTransferCache The transfer cache object containing all meta-data
	 *                             about the segments already downloaded.
	 * @param segmentUuidTransferHashMapping Mapping between the segment UUIDs and the transferred hash values.
	 * @throws TransferException if a transfer related error occured.
	 */
	void commitSegmentTransfer(ISegmentTransferCache segmentTransferCache, Map<String, String> segmentUuidTransferHashMapping)
		throws TransferException;

}
