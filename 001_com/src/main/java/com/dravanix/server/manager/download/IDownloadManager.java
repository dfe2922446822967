package com.dravanix.server.manager.download;

import com.dravanix.exception.DownloadException;
import com.dravanix.exception.transfer.ReviewNotYetFinishedException;
import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.ISegment;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.server.model.transfer.DownloadTicket;
import com.dravanix.service.IDownloadService;

import java.util.Set;

/**
 * Extension of {@link IDownloadService}.
 * It provides method headers to interact with this service directly.
 * @see IDownloadService
 */
public interface IDownloadManager extends IDownloadService {

	public static final String ID = "downloadManager";

	/**
	 * Commits the given provided segment for the given file UUID.
	 * <p/>
	 * The ticket is looked up for the logged in user as recipient.
	 * @param fileUuid The UUID of the currently downloading file. Mandatory!
	 * @param segment The provided segment type.
	 * @throws TransferException if the commitment fails due to an error
	 */
	void commitFileSegment(String fileUuid, ISegment segment) throws TransferException;

	/**
	 * Commits the given download ticket.
	 * @param downloadTicket the download ticket. Must not be NULL!
	 * @throws TransferException
	 */
	void commitDownloadTicket(DownloadTicket downloadTicket) throws TransferException;

	/**
	 * Finds the download ticket by its UUID
	 * @param downloadTicketUuid the download ticket UUID. Must not be NULL!
	 * @return the download ticket. NULL if no such download ticket found for the given UUID
	 */
	IDownloadTicket findDownloadTicket(String downloadTicketUuid);

	/**
	 * Retrieves the download ticket for the delivery with the given UUID.
	 * <p/>
	 * If there is no download ticket for that delivery, a new one will be created.
	 * @param deliveryUuid UUID of the delivery. Must not be NULL!
	 * @param remoteAddress
	 * @return IDownloadTicket The download ticket. NEVER returns NULL. In case of any error, the
	 * exception is thrown.
	 * @throws DownloadException is thrown when the download ticket can not be created.
     * @throws ReviewNotYetFinishedException
	 */
    IDownloadTicket findDownloadTicketByDelivery(String deliveryUuid, String remoteAddress) throws DownloadException, ReviewNotYetFinishedException;

	/**
	 * Retrieves the download ticket for the delivery with the given UUID and the given calling agent.
	 * @param deliveryUuid UUID of the delivery. Must not be NULL!
	 * @param callingAgent calling agent of the delivery. Must not be NULL!
	 * @return Set(IDownloadTicket) Downloads tickets. NEVER returns NULL. In case of any error, the
	 * exception is thrown.
	 * @throws DownloadException is thrown when the download tickets can not be created.
	 * @throws ReviewNotYetFinishedException
	 */
	Set<IDownloadTicket> findDownloadTicketsByDeliveryAndAgent(String deliveryUuid, String callingAgent) throws DownloadException, ReviewNotYetFinishedException;


	/**
	 * Removes / Deletes a currently running download process from the transfer system.
	 * @param downloadTicket The download ticket. Needs to be the download ticket that was returned
	 * by {@link IDownloadService#createDownloadTicket(Set, String)},
	 * {@link IDownloadService#createDownloadTicketForDelivery(String, String)},
	 * or {@link IDownloadManager#findDownloadTicketByDelivery(String, String)}
	 */
	void deleteDownloadTicket(IDownloadTicket downloadTicket);

	/**
	 * Removes the download tickets for the given user.
	 * @param user the user. Must not be NULL!
	 */
	void deleteDownloadTicketsByUser(IUser user); 
	
}
