/*
 * Shared base for file-content repositories that link a data-room file id to a FileNode. It builds
 * a new node whose name embeds the file id through a fixed template, and finds a node again first
 * by its file id and then by that templated name.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.persistence.node.IFileNodeRepository;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PACKAGE)
public abstract class BaseFileContentDatabaseRepository {

    public static final String DATAROOM_DOMAIN_HANDLE_FOR_CONTENT_OF_FILE_WITH_ID_FILENODE_NAME_PREFIX = "__DATAROOM_DOMAIN_HANDLE_FOR_CONTENT_OF_FILE_WITH_ID_";
    /**
     * The outer formatting inserts the prefix and keeps a literal %s, so the template becomes the
     * prefix, a %s, then a trailing "__". Formatting it with a file id gives the prefix, the id
     * and "__".
     */
    public static final String DATAROOM_DOMAIN_HANDLE_FOR_CONTENT_OF_FILE_WITH_ID_FILENODE_NAME_FORMAT_TEMPLATE = "%s%s__".formatted(DATAROOM_DOMAIN_HANDLE_FOR_CONTENT_OF_FILE_WITH_ID_FILENODE_NAME_PREFIX, "%s");

    /**
     * Builds the node in memory only; nothing in this method persists it.
     */
    FileNode createCorrespondingFileNode(FileId handleToIdEquivalentFileId, FileSize fileSize, SecutransferUserId createrId, UUID fileNodeId) {
        var duplicateFileName = DATAROOM_DOMAIN_HANDLE_FOR_CONTENT_OF_FILE_WITH_ID_FILENODE_NAME_FORMAT_TEMPLATE.formatted(handleToIdEquivalentFileId.getId());

        var fileNode = FileNode.newSecuRoomFileNode(duplicateFileName, fileSize.getSizeInByte(), createrId.getId().toString(), handleToIdEquivalentFileId.getId(), fileNodeId);

        fileNode.setState(3);

        return fileNode;
    }

    /**
     * Tries the newest node carrying the file id (highest node id first), and only when there is
     * none falls back to the node whose name follows the handle template.
     */
    public Optional<FileNode> retrieveCorrespondingFileNode(IFileNodeRepository fileNodeRepository, FileId fileId) {
        var file = fileNodeRepository.findTopByFileIdOrderByIdDesc(fileId.getId());

        if (file.isPresent()) {
            return file;
        } else {
            return fileNodeRepository.findByName(DATAROOM_DOMAIN_HANDLE_FOR_CONTENT_OF_FILE_WITH_ID_FILENODE_NAME_FORMAT_TEMPLATE.formatted(fileId.getId()));
        }
    }

}
