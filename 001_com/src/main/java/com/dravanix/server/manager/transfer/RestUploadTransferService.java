/*
 * Serves a file-node lookup only to callers with the submitter or sender role whose first argument
 * passes the access-node permission checker. The node comes from the injected upload manager and
 * is returned as a FileNodeDTO built by the inherited assembler.
 */
package com.dravanix.server.manager.transfer;

import com.dravanix.dto.FileNodeDTO;
import com.dravanix.model.IFileNode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link IRestUploadTransferService}.
 */
@Service
public class RestUploadTransferService extends AbstractRestService implements IRestUploadTransferService {

	private IRestUploadTransferManager uploadManager;

	@Override
	@PreAuthorize("hasAnyRole('ROLE_SUBMITTER', 'ROLE_SENDER') AND checkParam(0, 'accessNodePermissionChecker')")
	public IFileNode findFileNode(String fileNodeUuid) {
		IFileNode target = this.uploadManager.findFileNode(fileNodeUuid);
		// Callers get the mapped DTO, not the repository entity; the cast only holds because the
		// assembler's FileNodeDTO result is an IFileNode.
		return (IFileNode) this.getAssembler().map(target, FileNodeDTO.class);
	}

	@Autowired
	public void setUploadManager(@Qualifier("restUploadTransferManager") IRestUploadTransferManager uploadManager) {
		this.uploadManager = uploadManager;
	}
}
