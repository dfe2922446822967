/*
 * Reads file share activity: a windowed, grouped fetch of share events and a recent-share check.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import java.time.Instant;
import java.util.List;

public interface DataroomFileActivities {

    List<DataroomFileSharedActivity> findDataroomFileSharedActivities(Instant fileSharedAfter, Instant sharedBeforeOrOn, int maxResults);

    boolean isNoFileSharedSince(Instant instant);

}
