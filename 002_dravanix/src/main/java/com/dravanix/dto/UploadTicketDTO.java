/*
 * Mirrors an upload ticket for the client: its state, byte counts and limits, sender, recipient,
 * target folder and the uuids of the files and folders it created. Among the interface mutators,
 * only recording created folders and setting the client identifier work on the DTO.
 */
package com.dravanix.dto;

import com.dravanix.exception.transfer.TransferException;
import com.dravanix.model.IEntity;
import com.dravanix.model.IFileNode;
import com.dravanix.model.IRecipient;
import com.dravanix.model.ISegment;
import com.dravanix.model.ISender;
import com.dravanix.model.transfer.ITransferTicket;
import com.dravanix.model.transfer.IUploadTicket;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Client-side view of an upload ticket. Files and segments are only added and committed on the
 * server; those methods throw UnsupportedOperationException.
 */
@Getter
@Setter
public class UploadTicketDTO extends BasePropertyAwareEntityDTO implements IUploadTicket {

	private static final long serialVersionUID = -520434651384622096L;

	private static final String NOT_SUPPORTED_EXCEPTION = "Method not supported on this DTO";

	private int state;
	/**
	 * Starts at -1 until a previous state is set.
	 */
	private int oldState = -1;
	private String createdBy;
	private Long createdDate;
	private long bytesCommitted;
	private long authorizedContentLength;
	private long plannedContentLength;
	/**
	 * Starts at -1, unlike the other lengths, which start at 0.
	 */
	private long maximumContentLength = -1;
	private long commitThreshold;
	private long lastActionDate;
	private int securityLevel;
	private Date commitDate;
	private IRecipient recipient;
	private ISender sender;
	private String targetFolderUuid;
	/**
	 * Both lists start empty, so addCreatedFolderUuid can append without a check; if a setter
	 * stores null, that call throws NullPointerException.
	 */
	private List<String> fileUuids = new ArrayList<>();
	private List<String> createdFolderUuids = new ArrayList<>();

	@Override
	public void addFile(IFileNode addedFile) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void addFiles(List<IFileNode> addedFiles) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void commitTransferSegment(ISegment committedSegment) throws TransferException {
		throw new UnsupportedOperationException(NOT_SUPPORTED_EXCEPTION);
	}

	@Override
	public void addCreatedFolderUuid(String createdFolderUuid) {
		// Does not check for duplicates, so a uuid added twice appears twice.
		createdFolderUuids.add(createdFolderUuid);
	}

	/**
	 * The client identifier is kept as property, like on the ticket entity.
	 */
	@Override
	public String getClientIdentifier() {
		return getProperty(ITransferTicket.PROPERTY_KEY_CLIENT_IDENTIFIER);
	}

	@Override
	public void setClientIdentifier(String clientIdentifier) {
		// Stored in the inherited property map under the same key that getClientIdentifier reads.
		addProperty(ITransferTicket.PROPERTY_KEY_CLIENT_IDENTIFIER, clientIdentifier);
	}

	@Override
	public Class<? extends IEntity> getType() {
		return UploadTicketDTO.class;
	}
}
