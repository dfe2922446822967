package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileId;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.domain.Pageable;

/**
 * Port to the stored files. State changes go through trigger, which stores the change and then
 * publishes the event.
 */
public interface Files {

    Optional<File> findById(FileId fileId);

    List<File> findAllFilesToBeReviewed(ReviewResult reviewResult);

    /**
     * Shared and accessible files directly below the parent, ordered by name.
     */
    List<File> findPageForParentInStateSharedAndAccessible(ParentId parentId, Pageable pageable);

    /**
     * Shared and accessible files directly in the folder, ordered by name.
     */
    List<File> findPageForParentInStateSharedAndAccessible(FolderId folderId, Pageable pageable);

    /**
     * The shared or accessible file with the highest version in the version set.
     */
    Optional<File> findLatestSharedFileVersion(UUID fileVersionSetId);

    List<File> findAllInDataroom(DataroomId dataroomId);

    /**
     * Files of the dataroom intended for sharing before the given time, in whatever state.
     */
    List<File> findAllInDataroomIntendedForSharingBefore(DataroomId dataroomId, Instant time);

    /**
     * Files intended for sharing before the given time that were neither shared nor made
     * accessible.
     */
    List<File> findAllNotSharedIntendedForSharingBefore(Instant time);

    /**
     * Number and total size of the shared and accessible files of each dataroom. Datarooms without
     * such files are left out.
     */
    List<FilesDetail> findFilesDetailForDatarooms(Collection<DataroomId> dataroomIds);

    File trigger(FileEvent fileEvent);
}
