package com.dravanix.server.manager.upload;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IUploadTicket;
import com.dravanix.service.IUploadService;

import java.util.List;

/**
 * Handling upload specific functionalities.
 * 
 */
public interface IUploadManager extends IUploadService {

	/**
	 * Fixed identifier "uploadManager". Changing it changes every lookup made through
	 * IUploadManager.ID.
	 */
	static final String ID = "uploadManager";

	/**
	 * Retrieve the upload ticket from database and set as finished.
	 * 
	 * @param ticketUuid
	 */
	void commitUpload(String ticketUuid) throws TransferException;

	/**
	 * Set a given file node to be completely uploaded.
	 * 
	 * @param fileNode The fileNode to be completed.
	 * @throws TransferException
	 */
	void commitFileUpload(IFileNode fileNode) throws TransferException;

	/**
	 * Create an upload ticket for the given parent and store it in database.
	 * 
	 * @param parentUuid The uuid of the parent folder, in which the new file should be created.
	 * @param securityLevel The security level which should be applied for the created file.
	 * @param createdBy The actual user performing the action.
	 * @return The created upload ticket.
	 */
	public IUploadTicket createUploadTicket(String parentUuid, int securityLevel, String createdBy) throws Exception;

	/**
	 * Unlike createUploadTicket, takes no creator and declares only TransferException.
	 */
	public IUploadTicket createNotResumablePausedUploadTicket(String uuid, int secLevel) throws TransferException;

	/**
	 * Deletes the given upload ticket.
	 * 
	 * @param uploadTicket The upload ticket to be deleted.
	 */
	public void deleteUploadTicket(IUploadTicket uploadTicket);

	/**
	 * Deletes an upload ticket without checking security restrictions.
	 * 
	 * @see IUploadManager#deleteUploadTicket(IUploadTicket)
	 * @param uploadTicket The upload ticket to be deleted.
	 */
	public void deleteUploadTicketSkippingPermissionChecks(IUploadTicket uploadTicket);

	/**
	 * Deletes files for unfinished upload
	 * 
	 * @param uploadTicket
	 */
	public List<IFileNode> deleteFilesForUnfinishedUploadTicket(IUploadTicket uploadTicket);

	/**
	 * Deletes folders for unfinished upload
	 * 
	 * @param uploadTicket
	 */
	public void deleteFoldersForUnfinishedUploadTicket(IUploadTicket uploadTicket);

	/**
	 * Removes all upload tickets of the given user from database.
	 * 
	 * @param user The uploader.
	 * @param removeFiles Whether the files of the respective uploads should be removed.
	 */
	public void deleteUploadTicketsByUser(IUser user, boolean removeFiles);

	/**
	 * Retrieve the upload ticket which is connected to the given file node.
	 * 
	 * @param fileNodeUuid The file node, for which the upload ticket is to be retrieved.
	 */
	public IUploadTicket findUploadTicketByFileNodeUuid(String fileNodeUuid);

	/**
	 * Receives the ticket as an argument and returns nothing, whereas createUploadTicket returns a
	 * new ticket. Its parameters mirror createUploadTicket's parent, security level and creator.
	 */
	public void setupUploadTicket(String directoryUuid, int securityLevel, String uploaderId,
			IUploadTicket uploadTicket);

	/**
	 * Like commitUpload, identifies the upload by ticket uuid and may throw TransferException.
	 */
	public void cancelUpload(String ticketUuid) throws TransferException;
}
