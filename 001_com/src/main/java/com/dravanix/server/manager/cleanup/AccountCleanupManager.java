/*
 * Decides, for one user seen through one group's settings, whether to send an account cleanup
 * reminder and whether to delete or disable the account, and does so. handleCleanupForUserAndGroup
 * loads the user, requires group membership and a non-system account, builds the settings from
 * group-scoped properties, then doCleanup runs reminding before cleanup in the same call. All
 * timing compares epoch milliseconds from getCurrentTime against a user date picked by the
 * configured field name. Each call runs in its own new transaction.
 */
package com.dravanix.server.manager.cleanup;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.config.type.AccountCleanupAction;
import com.dravanix.model.IUser;
import com.dravanix.model.IUserGroup;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCleanupReminderService;
import com.dravanix.notification.domain.notification.application.NotifyAboutAccountCleanupService;
import com.dravanix.server.account.cleanup.AccountCleanupConfiguration;
import com.dravanix.server.account.cleanup.IAccountCleanupConfiguration;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.util.DateTimeUtil;
import com.dravanix.util.SecurityUtil;

import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Log4j2
public class AccountCleanupManager implements IAccountCleanupManager {
    private NotifyAboutAccountCleanupReminderService notifyAboutAccountCleanupReminderService;
    private NotifyAboutAccountCleanupService notifyAboutAccountCleanupService;

    private static final int DEFAULT_WAIT_BETWEEN_NOTIFICATIONS_MS = 0;
    private IUserManager userManager;
    private IConfigManager configManager;

    /**
     * Pause after each reminder sent; the initializer value of 0 only holds until Spring or
     * setWaitBetweenNotificationsMs assigns another value.
     */
    @Value("${dravanix.account.cleanup.waitBetweenNotifications}")
    private long waitBetweenNotificationsMs = DEFAULT_WAIT_BETWEEN_NOTIFICATIONS_MS;

    private void doCleanup(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        if (!configuration.isEnabled()) {
            log.warn("Skipping cleanup for user [{}] because cleanup is not enabled in the group.", toCleanup.getUuid());
            return;
        }
        // Reminding runs first, so executeCleanup sees any reminder state this call recorded on
        // the user.
        executeReminding(toCleanup, configuration);
        executeCleanup(toCleanup, configuration);
    }

    private void doDelete(IUser toCleanup) {
        // Group names are joined with commas only for the log line.
        String groupNames = toCleanup.getGroups().stream()
                .map(IUserGroup::getName)
                .collect(Collectors.joining(","));
        log.info("Account cleanup is deleting user {} [{}] (Current login: {}/Last enabled: {}). User is member in groups: {}", toCleanup.getEmail(), toCleanup.getUuid(), toCleanup.getCurrentLoginDate(), toCleanup.getLastEnabled(), groupNames);
        userManager.deleteUser(toCleanup, false);
    }

    private void doDisable(IUser toCleanup) {
        log.info("Account cleanup is is disabling user {} [{}]", toCleanup.getEmail(), toCleanup.getUuid());
        boolean disabled = userManager.disableAccount(toCleanup);
        // A failed disable is only logged; the call carries on and may still send the cleanup
        // notice.
        if (!disabled) {
            log.warn("Disabling of user {} [{}] was not successful.", toCleanup.getEmail(), toCleanup.getUuid());
        }
    }

    private void executeCleanup(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        log.debug("Execute cleanup using configuration: {}", configuration);
        // With reminders on, two gates must pass before the age check: the reminder must be
        // flagged sent, and the remind period must have elapsed since it was sent. Example:
        // cleanupAfter 90 days, remind period 14 days, reminder sent on day 76: action is possible
        // only after day 90 and also after day 76+14.
        if (configuration.isSendReminder()) {
            boolean remindTimePeriodExpired = isRemindTimePeriodExpired(toCleanup, configuration);
            boolean cleanupReminderSent = toCleanup.isCleanupReminderSent();
            if (!remindTimePeriodExpired) {
                log.info("Skipping cleanup of user [{}] because the configured remind period is not yet expired.", toCleanup.getUuid());
                return;
            }
            if (!cleanupReminderSent) {
                log.info("Skipping cleanup of user [{}] because cleanup reminder has not been sent yet.", toCleanup.getUuid());
                return;
            }
        }
        boolean periodExpired = isPeriodExpired(toCleanup, configuration);
        if (periodExpired) {
            handleExpiredAccount(toCleanup, configuration);
        }
    }

    /**
     * Action values other than DELETE or DISABLE change nothing, but the notice below can still be
     * sent.
     */
    private void handleExpiredAccount(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        AccountCleanupAction accountCleanupAction = configuration.getAccountCleanupAction();
        if (accountCleanupAction == AccountCleanupAction.DELETE) {
            doDelete(toCleanup);
        } else if (accountCleanupAction == AccountCleanupAction.DISABLE) {
            if (toCleanup.isEnabled()) {
                doDisable(toCleanup);
            } else {
                log.info("Skipping cleanup. Account {} [{}] already disabled", toCleanup.getEmail(), toCleanup.getUuid());
            }
        }
        // Checked after the action, so it uses the user object's enabled state as it stands after
        // doDelete or doDisable; cleanupAfter is passed on converted to days.
        if (configuration.isSendReminder() && toCleanup.isEnabled()) {
            notifyAboutAccountCleanupService.notifyAboutAccountCleanup(toCleanup, DateTimeUtil.millisToDays(configuration.getCleanupAfter()), accountCleanupAction);
        }
    }

    private void executeReminding(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        if (configuration.isSendReminder()) {
            // Nothing is sent before the reminder window opens; the sent flag then keeps a
            // reminder from repeating on later runs.
            if (!isNotifyUserNeeded(toCleanup, configuration)) {
                return;
            }
            if (!toCleanup.isCleanupReminderSent()) {
                int millisToDays = DateTimeUtil.millisToDays(configuration.getRemindTimePeriodeBeforeActionTakesPlace());
                AccountCleanupAction accountCleanupAction = configuration.getAccountCleanupAction();
                log.info("Sending reminder to user [{}] about outstanding cleanup in {} days", toCleanup.getUuid(), millisToDays);
                notifyAboutAccountCleanupReminderService.notifyAboutAccountCleanupReminder(toCleanup, millisToDays, accountCleanupAction);
                try {
                    // Throttles consecutive reminders when many users are processed in a row; with
                    // 0 it returns at once.
                    TimeUnit.MILLISECONDS.sleep(waitBetweenNotificationsMs);
                } catch (InterruptedException e) {
                    log.error("Waiting for {} milliseconds failed", waitBetweenNotificationsMs, e);
                    // Restores the interrupt flag so code further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Every setting is looked up for this group and cast to the type the constructor expects; only
     * the action gets a fallback, the others are passed as found, null included.
     */
    private IAccountCleanupConfiguration extractConfigurationFromGroup(IUserGroup group) {
        AccountCleanupAction action = AccountCleanupManager.defaultAction(
                (AccountCleanupAction) configManager.findValueOnPropertyProvider("dravanix.account.cleanup.type", group)
        );
        AccountCleanupConfiguration configuration = new AccountCleanupConfiguration(
                (Boolean) configManager.findValueOnPropertyProvider("dravanix.account.cleanup.group.enabled", group),
                action,
                (String) configManager.findValueOnPropertyProvider("dravanix.account.cleanup.check.field.name", group),
                (Long) configManager.findValueOnPropertyProvider("dravanix.account.cleanup.action.after", group),
                (Boolean) configManager.findValueOnPropertyProvider("dravanix.account.cleanup.reminder.enabled", group),
                (Long) configManager.findValueOnPropertyProvider("dravanix.account.cleanup.remind.before.action", group)
        );
        log.debug("Cleanup configuration for group [{}] is: {}", group.getUuid(), configuration);
        return configuration;
    }

    /**
     * A group with no action configured gets DISABLE.
     */
    protected static AccountCleanupAction defaultAction(AccountCleanupAction accountCleanupAction) {
        return accountCleanupAction != null?accountCleanupAction :
                AccountCleanupAction.DISABLE;
    }

    /**
     * Overridable so the time used by all the period checks can be fixed.
     */
    protected long getCurrentTime() {
        return System.currentTimeMillis();
    }

    protected long getFieldValue(IUser user, String fieldName) {
        // An unknown field name makes fromUserProperty return null, and switching on null throws
        // NullPointerException.
        return switch (AccountCleanupType.fromUserProperty(fieldName)) {
            case CURRENT_LOGIN_DATE -> user.getCurrentLoginDate();
            case LAST_ENABLED -> user.getLastEnabled();
            case CREATED_DATE -> user.getCreatedDate();
        };
    }

    protected long getFieldValueFromUser(IUser user, String fieldName) {
        long fieldValue = getFieldValue(user, fieldName);
        // A zero login or enabled date falls back to the creation date, so an account that never
        // logged in ages from creation; createdDate itself gets no fallback.
        if ((fieldName.equals("currentLoginDate") || fieldName.equals("lastEnabled"))
                && fieldValue == 0) {
            fieldValue = user.getCreatedDate();
        }
        return fieldValue;
    }

    /**
     * REQUIRES_NEW suspends any caller transaction, so a failure for one user rolls back only that
     * user's work.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    @Override
    public void handleCleanupForUserAndGroup(String userUuid, IUserGroup group) {
        log.debug("Processing account cleanup for user with uuid {} because he is in group {}", userUuid, group.getName());
        IUser user = userManager.findUserByUuid(userUuid);
        if (user == null) {
            log.warn("Skipping cleanup for user [{}] because user is not in database", userUuid);
            return;
        }
        // Membership is checked by group name, not by group identity.
        if (!SecurityUtil.isUserInGroup(user, group.getName())) {
            log.warn("Skipping cleanup for user [{}] because user is not in given group [{}]. Seems that something went wrong since this method should not have been called.", userUuid, group.getName());
            return;
        }
        if (user.isSystemUser()) {
            log.warn("Skipping cleanup for user [{}] because user is a system user. System users cannot be cleaned up.", userUuid);
            return;
        }
        doCleanup(user, extractConfigurationFromGroup(group));
    }

    protected boolean isNotifyUserNeeded(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        // Example: field date at day 0, cleanupAfter 90 days, remind period 14 days gives a
        // threshold of day 76; reminding starts strictly after it.
        long notifyThreshold = getFieldValueFromUser(toCleanup, configuration.getCheckFieldName())
                + configuration.getCleanupAfter()
                - configuration.getRemindTimePeriodeBeforeActionTakesPlace();
        long currentTime = getCurrentTime();
        boolean isNotifyTime = currentTime > notifyThreshold;
        if (!isNotifyTime) {
            log.info("Skipping notification of [{}] because user is not yet in the cleanup reminder period ({}/{}). (ActionType: {})", toCleanup.getUuid(), currentTime, notifyThreshold, configuration.getAccountCleanupAction());
        }
        return isNotifyTime;
    }

    protected boolean isPeriodExpired(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        long cleanupAfter = configuration.getCleanupAfter();
        // Strict comparison: an account exactly cleanupAfter milliseconds old is not yet expired.
        return getCurrentTime() - getFieldValueFromUser(toCleanup, configuration.getCheckFieldName()) > cleanupAfter;
    }

    private boolean isRemindTimePeriodExpired(IUser toCleanup, IAccountCleanupConfiguration configuration) {
        long lastCleanupReminderSent = toCleanup.getLastCleanupReminderSent();
        long remindTimePeriodeBeforeActionTakesPlace = configuration.getRemindTimePeriodeBeforeActionTakesPlace();
        // True once more than the remind period has passed since the recorded reminder time.
        return getCurrentTime() > lastCleanupReminderSent + remindTimePeriodeBeforeActionTakesPlace;
    }

    /**
     * Collaborators arrive by setter injection; the config and user managers are chosen by bean
     * name.
     */
    @Autowired
    public void setConfigManager(@Qualifier("configManager") IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setNotifyAboutAccountCleanupReminderService(NotifyAboutAccountCleanupReminderService notifyAboutAccountCleanupReminderService) {
        this.notifyAboutAccountCleanupReminderService = notifyAboutAccountCleanupReminderService;
    }

    @Autowired
    public void setNotifyAboutAccountCleanupService(NotifyAboutAccountCleanupService notifyAboutAccountCleanupService) {
        this.notifyAboutAccountCleanupService = notifyAboutAccountCleanupService;
    }

    @Autowired
    public void setUserManager(@Qualifier("userManager") IUserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * Lets the pause be set directly, overriding the injected value.
     */
    public void setWaitBetweenNotificationsMs(long waitBetweenNotificationsMs) {
        this.waitBetweenNotificationsMs = waitBetweenNotificationsMs;
    }
}
