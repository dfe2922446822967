package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;

/**
 * Upload counterpart of the download manager; segments are committed by uuid alone.
 * getBytesInTransferForDeliverable also counts unverified and incomplete segments, so a value
 * below the file length proves the file incomplete, but a value at or above it proves nothing.
 */
public interface IUploadTransferManager extends ITransferManager {

	/**
	 * This method commits the already known segment to internal repositories / code
	 * indicating that this segment is valid and may be used.
	 *
	 * @param segmentUuid the segment to commit
	 * @throws TransferException if the transfer has several issues.
	 */
	void commitSegmentUpload(String segmentUuid) throws TransferException;

	/**
	 * Retrieves the number of bytes completely uploaded for a given
	 * deliverable. this also includes that incomplete segments and neglects
	 * integrator-verification from server side. The bytes in transfer contain
	 * all bytes that have gotten through to the storage layer which may also include the
	 * segments already present on the server. If this number is smaller than
	 * the length of the file, then the file is incomplete.
	 * <p/>
	 * By definition, this method may cause a database access.
	 *
	 * @param deliverableUuid             the uuid of the deliverable to check
	 * @param transferTicketUuid 		  the uuid of the delivery ticket
	 * @return The length of all currently uploaded data to the system (in bytes).
	 */
	long getBytesInTransferForDeliverable(String deliverableUuid, String transferTicketUuid)
		throws TransferCacheLockedException;

}
