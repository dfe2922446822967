/*
 * Serves whole-file and single-segment downloads behind method security. Each public call is
 * allowed only for the UI user role together with the node access checker. It then passes the
 * identifiers, request and response unchanged to the transfer manager, which produces the
 * download. The class keeps no state besides that manager reference.
 */
package com.dravanix.server.service;

import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.server.manager.transfer.IRestDownloadTransferService;
import com.dravanix.server.manager.transfer.RestDownloadTransferManager;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service
public class RestDownloadTransferService implements IRestDownloadTransferService {

	@Autowired
	private RestDownloadTransferManager transferManager;


	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('accessNodePermissionChecker')")
	public void sendFile(String fileUuid, String clientIdentifier, HttpServletRequest request, HttpServletResponse response) throws IOException, TransferException,
	        ReviewNotYetFinishedException {
		transferManager.sendFile(fileUuid, clientIdentifier, request, response);
	}


	/**
	 * The segment index is forwarded as given; this layer does no range check on it.
	 */
	@Override
	@PreAuthorize("hasRole('ROLE_UI_USER') and checkParam('accessNodePermissionChecker')")
	public void sendSegment(String fileUuid, int segmentIndex, HttpServletRequest request, HttpServletResponse response) throws IOException,
	        TransferException, ReviewNotYetFinishedException {
		transferManager.sendSegment(fileUuid, segmentIndex, request, response);
	}


	/**
	 * Denied to every caller that goes through method security; the manager normally arrives by
	 * field injection.
	 */
	@PreAuthorize("denyAll")
	public void setTransferManager(RestDownloadTransferManager transferManager) {
		this.transferManager = transferManager;
	}

}
