package com.dravanix.server.manager.transfer;

import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.transfer.IUploadTicket;

/**
 * Various utility methods for the transfer ticket handling
 * in the context of a REST based usage, tight with the web-based
 * admin interface.
 *
 */
public interface IRestTransferTicketManager {

	/**
	 * Takes the file node rather than a ticket uuid, so any upload ticket it changes is reached
	 * from the file. It declares no checked exception, unlike the other methods here, so failures
	 * can only surface as unchecked exceptions.
	 */
	void changeStateOfUploadTicketToInProgress(IFileNode fileNode);

	/**
	 * Commits the given share download.
	 *
	 * @param deliveryShare               the delivery share
	 * @param downloadTicketTransferuuid the uuid of the download ticket to commit
	 * @throws TransferException            if the transfer operation fails
	 */
	void commitDelivery(IDeliveryShare deliveryShare, String downloadTicketTransferuuid) throws TransferException;

	/**
	 * Commits the given delivery download.
	 *
	 * @param deliveryShare               the delivery share
	 * @param downloadTicketTransferuuid the uuid of the download ticket to commit
	 * @throws TransferException            if the transfer operation fails
	 */
	void commitDeliveryDownload(IDeliveryShare deliveryShare, String downloadTicketTransferuuid) throws DownloadException, ReviewNotYetFinishedException, TransferException;


	/**
	 * Creates a download ticket and authorizes the given user for use of this download ticket.
	 *
	 * @param share    the share
	 * @param blocksPerSegment the number of blocks per segment to use
	 * @param userUuid the user for which this ticket may be used.
	 */
	void createAndAuthorizeTransferTicketForDelivery(IDeliveryShare share, int blocksPerSegment, String userUuid) throws TransferException;

	/**
	 * Gets the upload ticket for the given folder.
	 *
	 * @param folderUuid the folder uuid
	 * @return the {@link IUploadTicket upload ticket} for the folder or
	 * {@code null} if no or even more than one upload ticket for the folder exist.
	 */
	IUploadTicket getUploadTicketForFolder(String folderUuid);

	/**
	 * Registration for downloads. Registers the download of the {@link IFileNode file}.
	 *
	 * @param file               the file to download
	 * @param downloadTicketUuid the ticket uuid
	 * @throws ReviewNotYetFinishedException if the review of the file is not finished yet
	 */
	public void registerDownload(final IFileNode file, String userUuid, final String downloadTicketUuid) throws
		TransferException, ReviewNotYetFinishedException;

	/**
	 * Registration for uploads. Registers the upload of the {@link IFileNode file}.
	 *
	 * @param file the file to upload
	 */
	void registerUpload(final IFileNode file, String userUuid) throws TransferException;
}
