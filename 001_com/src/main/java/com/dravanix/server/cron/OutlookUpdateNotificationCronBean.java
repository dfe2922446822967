/*
 * Runs inside the single transaction of its base class. It takes a snapshot of the map of user
 * UUIDs to string values held by the counter service, resolves each UUID to a user, and passes the
 * enabled, non-system administrators, the listed users and the rest count to the notification
 * service. Finally it clears the counter service. The property
 * dravanix.outlook.update.notification.enabled sets whether the bean is enabled.
 */
package com.dravanix.server.cron;

import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutOutlookAddinUpdateNeededService;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.service.OutlookUpdateCounterService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;

import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Cron job that tells the administrators which accounts used an outdated Outlook add-in since the
 * last run. The mail lists at most {@link #MAX_LISTED_USERS} accounts and counts the others. The
 * collected accounts are cleared afterwards, so each run reports only new ones.
 */
@Component
@DisallowConcurrentExecution
@Log4j2
public class OutlookUpdateNotificationCronBean extends AbstractExecuteInOneTransactionCronBean {

    /** Accounts listed by name in one mail. */
    static final int MAX_LISTED_USERS = 100;

    private OutlookUpdateCounterService outlookUpdateCounterService;

    private NotifyAboutOutlookAddinUpdateNeededService notifyAboutOutlookAddinUpdateNeededService;

    private IUserRepository userRepository;

    @Override
    public void doExecuteInOneTransaction() {
        // The snapshot fixes the entries for this run, so entries the service adds meanwhile do
        // not change the loop; Map.copyOf also throws on a null key or value.
        final Map<String, String> collectedUsers = Map.copyOf(outlookUpdateCounterService.getCollectedUsers());
        if (collectedUsers.isEmpty()) {
            log.debug("No accounts with an outdated Outlook add-in were seen");
            return;
        }

        final Map<IUser, String> listedUsers = new LinkedHashMap<>();
        int notListedUsersCount = 0;
        for (final Map.Entry<String, String> entry : collectedUsers.entrySet()) {
            final IUser user = userRepository.findByUuid(entry.getKey());
            // A UUID without a matching user is neither listed nor counted in notListedUsersCount.
            if (user == null) {
                continue;
            }
            // With 130 resolvable users, the first 100 in iteration order are listed and
            // notListedUsersCount ends at 30; Map.copyOf defines no iteration order, so which
            // users get listed is not fixed.
            if (listedUsers.size() < MAX_LISTED_USERS) {
                listedUsers.put(user, entry.getValue());
            } else {
                notListedUsersCount++;
            }
        }

        // When no UUID resolved to a user, no mail is sent, but the cleanup below still runs.
        if (!listedUsers.isEmpty()) {
            final List<IUser> admins = userRepository.findAllByRoleName("ROLE_ADMIN").stream()
                    .filter(admin -> !admin.isSystemUser() && admin.isEnabled())
                    .toList();
            notifyAboutOutlookAddinUpdateNeededService.notifyAdminsAboutAccountsWithOutdatedOTLPlugin(admins, listedUsers, notListedUsersCount);
            // The logged total is listed plus unlisted accounts, e.g. 100 + 30 = 130.
            log.info("Notified {} administrators about {} accounts with an outdated Outlook add-in", admins.size(),
                    listedUsers.size() + notListedUsersCount);
        }
        // If the notification throws, this line is not reached and the collected entries remain
        // for the next run.
        outlookUpdateCounterService.cleanup();
    }

    @Override
    @Autowired
    public void setEnabled(@Value("${dravanix.outlook.update.notification.enabled}") final boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * The remaining collaborators are injected by type through these setters.
     */
    @Autowired
    public void setOutlookUpdateCounterService(final OutlookUpdateCounterService outlookUpdateCounterService) {
        this.outlookUpdateCounterService = outlookUpdateCounterService;
    }

    @Autowired
    public void setNotifyAboutOutlookAddinUpdateNeededService(
            final NotifyAboutOutlookAddinUpdateNeededService notifyAboutOutlookAddinUpdateNeededService) {
        this.notifyAboutOutlookAddinUpdateNeededService = notifyAboutOutlookAddinUpdateNeededService;
    }

    @Autowired
    public void setUserRepository(final IUserRepository userRepository) {
        this.userRepository = userRepository;
    }
}
