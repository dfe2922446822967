/*
 * Groups the file-sharing records of one dataroom by the user who shared them. The map is keyed by
 * the sharer's UUID as a string, so each sharer appears once with their folders nested below.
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
public class DataroomActivity {
    @NonNull UUID dataroomId;
    @NonNull String dataroomName;
    @NonNull Map<String, UserActivity> userActivities;

    /**
     * Starts the grouping from a single record; the private constructor makes this the only way to
     * build an instance.
     */
    public static DataroomActivity from(DataroomFileSharedActivity dataroomFileSharedActivity) {
        final Map<String, UserActivity> userActivities = new HashMap<>();
        userActivities.put(
            dataroomFileSharedActivity.sharerId().toString(),
            UserActivity.from(dataroomFileSharedActivity));
        return new DataroomActivity(
            dataroomFileSharedActivity.dataroomId(),
            dataroomFileSharedActivity.dataroomName(),
            userActivities);
    }

    /**
     * A known sharer gets the record added to their folders, and a new sharer gets a fresh entry;
     * the record's dataroom id is not compared with this one's.
     */
    public void addUserActivity(DataroomFileSharedActivity dataroomFileSharedActivity) {
        final var userActivity = this.userActivities.get(dataroomFileSharedActivity.sharerId().toString());
        if (userActivity != null) {
            userActivity.addFolderActivity(dataroomFileSharedActivity);
        } else {
            this.userActivities.put(
                dataroomFileSharedActivity.sharerId().toString(),
                UserActivity.from(dataroomFileSharedActivity));
        }
    }
}
