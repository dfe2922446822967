package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.ISegment;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The transfer manager for download operations
 *
 */
public interface IDownloadTransferManager extends ITransferManager {

	/**
	 * Commits a given list of segments that have been downloaded.
	 *
	 * @param transferTicketUuid             The uuid of the download ticket
	 * @param segmentUuidTransferHashMapping Mapping between the segment UUIDs and the transferred hash values.
	 * @throws TransferException if the transfer has several issues.
	 */
	void commitSegmentDownload(String transferTicketUuid, Map<String, String> segmentUuidTransferHashMapping)
		throws TransferException;

	/**
	 * Tries to read all segments defined in the given transfer ticket with uuid {@code transferTicketUuid}
	 * <p/>
	 * This method can be used to cache segments for further reading performance.
	 *
	 * @param transferTicketUuid The uuid of the download ticket, valid until the segment cache is
	 *                           removed completely from the pool (removeSegmentCacheFromPool()
	 *                           called beforehand).
	 * @return the list of read segments in order of call
	 */
	List<ISegment> getTransferSegments(String transferTicketUuid) throws TransferCacheLockedException;

	/**
	 * Sends the segments in the cache of the given download ticket to the servlet response as multi-form-data
	 *
	 * @param resp               The response to write the segments to.
	 * @param downloadTicketUuid The uuid of the download ticket, valid until the segment cache is
	 *                           removed completely from the pool (removeSegmentCacheFromPool()
	 *                           called beforehand).
	 * @throws IOException if the transfer to the response fails
	 */
	void sendSegmentsAsMultipart(HttpServletResponse resp, String downloadTicketUuid)
		throws IOException, TransferCacheLockedException;

}
