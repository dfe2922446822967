package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.SegmentCommitException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.ISegment;
import com.dravanix.transfer.ISegmentTransferCache;

/**
 * An AOP-able commit manager for the common commit operations in the transfer manager.
 *
 */
public interface IUploadCommitManager {

	/**
	 * Commits the given {@link com.dravanix.transfer.ISegmentTransferCache segmentTransferCache} to the repository.
	 *
	 * @param segmentTransferCache The transfer cache object containing all meta-data
	 *                             about the segments already transfered. Must be non-null.
	 * @throws TransferException if a transfer related error occurred.
	 */
	void commitSegmentTransfer(ISegmentTransferCache segmentTransferCache) throws TransferException;

	/**
	 * Commits the given {@link ISegment segment} and thus pretends that the {@link IFileNode file} has been fully uploaded.
	 *
	 * @param file    the file to commit
	 * @param segment the segment
	 * @throws SegmentCommitException if the segment could not be committed
	 */
	void commitSegmentTransfer(IFileNode file, ISegment segment) throws SegmentCommitException;
}
