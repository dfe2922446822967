package com.dravanix.dataroom.domain.filecontent.application;

import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContents;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.domain.commons.model.FileId;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Tells the upload and download endpoints whether a file's content is stored in chunks, so each
 * can refuse the files meant for the other endpoint.
 */
@Service
@AllArgsConstructor
public class DetermineChunkInformationService {

    private final ChunkedFileContents chunkedFileContents;

    public FileContentChunkInformation determineChunkInformationForFile(final FileId fileId) {
        return chunkedFileContents.determineChunkInformationForFile(fileId);
    }
}
