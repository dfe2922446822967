/*
 * Issues a download ticket for a delivery given a password, which can fail with DownloadException
 * or ReviewNotYetFinishedException; both disclaimer checks are deprecated for removal.
 */
package com.dravanix.service;

import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.model.transfer.IDownloadTicket;

public interface IDownloadService extends IService {

	@Deprecated(forRemoval = true)
	boolean isDisclaimerAcceptanceRequired(String delivery);

	@Deprecated(forRemoval = true)
	boolean isDisclaimerHandlingRequired(String delivery);

	IDownloadTicket createDownloadTicketForDelivery(String delivery, String password)
			throws DownloadException, ReviewNotYetFinishedException;

}
