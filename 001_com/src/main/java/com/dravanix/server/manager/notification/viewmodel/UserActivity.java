/*
 * Collects one sharer's activity, holding one folder entry per parent id string, each built from a
 * single sharing record.
 */
package com.dravanix.server.manager.notification.viewmodel;

import com.dravanix.reporting.domain.dataroom.infrastructure.DataroomFileSharedActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class UserActivity {
    @NonNull UUID userId;
    @NonNull String displayName;
    @NonNull Map<String, FolderActivity> folderActivities;

    /**
     * Seeds the map with the folder of the first record; the sharer's id and name come from that
     * record only.
     */
    public static UserActivity from(DataroomFileSharedActivity dataroomFileSharedActivity) {
        final Map<String, FolderActivity> folderActivities = new HashMap<>();
        folderActivities.put(dataroomFileSharedActivity.parentId().toString(),
            FolderActivity.from(dataroomFileSharedActivity));
        return new UserActivity(
            dataroomFileSharedActivity.sharerId(),
            dataroomFileSharedActivity.sharerName(),
            folderActivities);
    }

    /**
     * Puts by parent id, so a second record for the same folder replaces the earlier entry instead
     * of adding to its file count.
     */
    public void addFolderActivity(DataroomFileSharedActivity dataroomFileSharedActivity) {
        this.folderActivities.put(dataroomFileSharedActivity.parentId().toString(),
            FolderActivity.from(dataroomFileSharedActivity));
    }
}
