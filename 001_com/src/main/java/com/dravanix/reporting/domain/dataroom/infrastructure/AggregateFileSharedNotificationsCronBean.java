/*
 * Turns recent file shares into one notification per recipient. Each run returns early unless
 * nothing was shared or made accessible during the last delay seconds. It then fetches up to
 * maxResults grouped activities between the stored start instant and now minus the delay, and
 * moves that start instant to now. Next it files each activity under every user with access to its
 * parent except the sharer, and notifies each user once with their set. Quartz's
 * DisallowConcurrentExecution keeps two runs of this job from overlapping on the mutable start
 * instant.
 */
package com.dravanix.reporting.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.domain.commons.infrastructure.InstantWrapper;
import com.dravanix.notification.domain.notification.application.NotifyAboutDataroomActivityService;
import com.dravanix.server.cron.AbstractExecuteInOneTransactionCronBean;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Log4j2
@DisallowConcurrentExecution
public class AggregateFileSharedNotificationsCronBean extends AbstractExecuteInOneTransactionCronBean {

    private final DataroomFileActivities dataroomFileActivities;
    private final AssignedAccessRoles assignedAccessRoles;
    private final NotifyAboutDataroomActivityService notifyAboutDataroomActivityService;
    private final boolean enabled;
    private final long newFilesDelayInSeconds;
    /**
     * Exclusive lower bound of the next fetch; begins at bean creation time and is advanced by
     * each run that gets past the quiet check.
     */
    private final InstantWrapper startingFileSharedAt;
    /**
     * Caps grouped rows, not files: each row is one dataroom, parent and sharer combination.
     */
    static int maxResults = 1000;

    public AggregateFileSharedNotificationsCronBean(DataroomFileActivities dataroomFileActivities, AssignedAccessRoles assignedAccessRoles,
                                                    NotifyAboutDataroomActivityService notifyAboutDataroomActivityService,
                                                    @Qualifier("aggregateFileSharedNotificationStartingFileSharedAt") InstantWrapper startingFileSharedAt,
                                                    @Value("${dravanix.securooms.notification.newfiles.enabled}") boolean enabled,
                                                    @Value("${dravanix.securooms.notification.newfiles.delay.seconds}") long newFilesDelayInSeconds) {
        this.dataroomFileActivities = dataroomFileActivities;
        this.assignedAccessRoles = assignedAccessRoles;
        this.notifyAboutDataroomActivityService = notifyAboutDataroomActivityService;
        this.startingFileSharedAt = startingFileSharedAt;
        this.enabled = enabled;
        this.newFilesDelayInSeconds = newFilesDelayInSeconds;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void doExecuteInOneTransaction() {
        // only aggregate once no file has been shared for the configured delay
        if (!dataroomFileActivities.isNoFileSharedSince(Instant.now().minusSeconds(newFilesDelayInSeconds))) {
            return;
        }

        // Example: with a 300 s delay, a run at 12:10 with start 12:00 fetches shares after 12:00
        // up to and including 12:05.
        var dataroomFileSharedActivities = dataroomFileActivities.findDataroomFileSharedActivities(startingFileSharedAt.getInstant(),
                Instant.now().minusSeconds(newFilesDelayInSeconds),
                maxResults);

        // Set after the fetch, so the next lower bound is this run's clock time rather than the
        // window end used above.
        startingFileSharedAt.setInstant(Instant.now());

        Map<SecutransferUserId, Set<DataroomFileSharedActivity>> filesSharedToUserFromDataroom = new HashMap<>();
        // A user reached by several activities gets one set holding all of them, and the sharer is
        // passed as the exception.
        dataroomFileSharedActivities.forEach(dataroomFileSharedActivity -> assignedAccessRoles.findIdOfAccesseesToParentExceptFor(
                dataroomFileSharedActivity.parentId(), SecutransferUserId.from(dataroomFileSharedActivity.sharerId()))
            .forEach(userId -> filesSharedToUserFromDataroom.computeIfAbsent(userId, secutransferUserId -> new HashSet<>())
                .add(dataroomFileSharedActivity)));

        // One call per user, each with that user's own activity set.
        filesSharedToUserFromDataroom.forEach(notifyAboutDataroomActivityService::notifyAboutDataroomActivity);
    }

}
