package com.dravanix.server.manager.transfer;

import com.dravanix.model.IFileNode;

/**
 * Implementations must check the current user's access before returning the file node.
 */
public interface IRestUploadTransferService {

	/**
	 * Finds the file node for the given file node uuid.
	 * The impl. must verify if the current user is allowed to access
	 * the file (internal use).
	 *
	 * @param deliverableUuid the file node uuid
	 * @return the file node
	 */
	IFileNode findFileNode(String deliverableUuid);
}
