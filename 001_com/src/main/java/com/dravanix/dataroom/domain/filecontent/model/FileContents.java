package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

import java.util.Optional;

/**
 * Port to the unchunked file contents. Every change happens by triggering an event, which yields
 * the resulting state.
 */
public interface FileContents {

    FileContent trigger(FileContentEvent fileContentEvent);

    /**
     * Empty when no storage slot is known for the file.
     */
    Optional<FileContent> findForFile(FileId fileId);

    /**
     * Like findForFile, but yields a reviewable state for content that still awaits its review.
     */
    Optional<FileContent> findForFileInReview(FileId fileId);
}
