package com.dravanix.server.manager.transfer;

import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Servlet-level download calls. sendFile serves a file of a delivery share, while sendSegment
 * serves one segment by index under an already validated transfer ticket.
 */
public interface IRestDownloadTransferService {

	/**
	 * @response.representation.200.doc Download the file identified by the UUID.
	 */
	void sendFile(String deliveryUuid, String shareUuid, HttpServletRequest request, HttpServletResponse response) throws IOException, TransferException, ReviewNotYetFinishedException;

	/**
	 * @response.representation.200.doc Download the segment identified by the given index and the transferUuid (known&validated)
	 */
	void sendSegment(String transferTicketUuid, int segmentIndex, HttpServletRequest request, HttpServletResponse response) throws IOException, TransferException, ReviewNotYetFinishedException;
}
