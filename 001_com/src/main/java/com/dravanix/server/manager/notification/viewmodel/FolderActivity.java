/*
 * Turns one file-sharing record into the figures shown for a single folder: its id, display name,
 * file count, shared file names and latest share time.
 */
package com.dravanix.server.manager.notification.viewmodel;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomFileSharedActivity;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FolderActivity {
    @NonNull UUID folderId;
    @NonNull String folderName;
    @NonNull long numberOfSharedFiles;
    /**
     * This is the only object field without a null check, so it may hold null.
     */
    String namesOfFilesShared;
    @NonNull UniformPreciseTime latestSharedAt;
    boolean isDataroom;

    public static FolderActivity from(DataroomFileSharedActivity dataroomFileSharedActivity) {
        return new FolderActivity(
            dataroomFileSharedActivity.parentId(),
            StringUtils.isNotBlank(dataroomFileSharedActivity.parentFolderName()) ?
                dataroomFileSharedActivity.parentFolderName() :
                dataroomFileSharedActivity.dataroomName(),
            dataroomFileSharedActivity.numberOfFilesShared(),
            dataroomFileSharedActivity.namesOfFilesShared(),
            UniformPreciseTime.from(dataroomFileSharedActivity.latestFileSharedAt()),
            StringUtils.isBlank(dataroomFileSharedActivity.parentFolderName()));
    }
}
