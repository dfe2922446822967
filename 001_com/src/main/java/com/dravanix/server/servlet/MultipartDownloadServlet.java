/*
 * Serves a multipart download for the downloadTicketUuid request parameter in two steps: the
 * injected download manager first resumes the transfer, then streams its segments into the
 * response. A TransferException from resuming is only logged, so sending is still attempted, and a
 * locked transfer cache while sending becomes status 503.
 */
package com.dravanix.server.servlet;

import com.dravanix.exception.transfer.TransferCacheLockedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.server.manager.transfer.IDownloadTransferManager;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

@Log4j2
@RequiredArgsConstructor
public class MultipartDownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 8449878171607188436L;

	private final IDownloadTransferManager downloadManager;

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String downloadTicketUuid = req.getParameter("downloadTicketUuid");
		try {
			log.debug("Starting downloading of download ticket as multipart {}", downloadTicketUuid);
			downloadManager.resumeTransferTicket(downloadTicketUuid);
		} catch (TransferException te) {
			log.error("Transfer failed for download ticket [{}]", downloadTicketUuid, te);
		}
		try {
			downloadManager.sendSegmentsAsMultipart(resp, downloadTicketUuid);
		} catch (TransferCacheLockedException te) {
			log.warn("Transfer cache locked for download ticket [{}]", downloadTicketUuid, te);
			// Other exceptions from sending are not caught here and reach the container.
			resp.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
		}

	}
}
