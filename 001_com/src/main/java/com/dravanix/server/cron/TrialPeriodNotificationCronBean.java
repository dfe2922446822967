/*
 * Sends trial-period notifications from a scheduled run that is active only once a trial has been
 * started. If the license reports the trial expired, administrators and a second recipient are
 * informed once, guarded by a stored boolean flag. Otherwise reminders go out at the ten-day and
 * one-day marks, and a stored counter records how many were already sent. Both markers live in the
 * config manager, so they persist between runs, and each is written only after its notification
 * calls return.
 */
package com.dravanix.server.cron;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.application.NotifyAboutExpiredTrialAccountsService;
import com.dravanix.notification.domain.notification.application.NotifyAboutTrialPeriodReminderService;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.notification.IFTAPINotificationProvider;
import com.dravanix.util.DateTimeUtil;

import java.util.List;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.collections4.CollectionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Sends notifications when the trial period is expiring or has expired:
 *
 * -) a reminder when the trial period will expire within 10 days.
 * -) a reminder when the trial period will expire within the last day.
 * -) once the trial has expired, a notification to the administrators with the expired trial accounts
 *      and a notification to CustomerStats.
 *
 */
@DisallowConcurrentExecution
@Log4j2
@Component
public class TrialPeriodNotificationCronBean extends AbstractExecuteInOneTransactionCronBean {

    private ILicenseManager licenseManager;

    private IConfigManager configManager;

    private IFTAPINotificationProvider dravanixNotificationProvider;

    private NotifyAboutExpiredTrialAccountsService notifyAboutExpiredTrialAccountsService;

    private NotifyAboutTrialPeriodReminderService notifyAboutTrialPeriodReminderService;


    /*
     * Only enabled if a trial period has been activated.
     */
    @Override
    public boolean isEnabled() {
        // An activation time of zero or less means no trial was started, so the job stays off.
        // This bean has no property-bound setEnabled.
        return licenseManager.getTrialPeriodActivationTime() > 0;
    }


    @Override
    public void doExecuteInOneTransaction() {
        final boolean trialPeriodExpired = licenseManager.isTrialPeriodHasBeenExpired();

        if (trialPeriodExpired) {
            log.info("Trial period has been expired. Sending notification.");

            doSendTrialExpiredNotification();
        } else {
            // Remaining trial time in milliseconds, compared below against the ten-day and one-day
            // thresholds.
            final long remainingTrialPeriod = licenseManager.getRemainingTrialPeriod();

            // Counter of reminders already sent: 0 before any, 1 after the ten-day reminder, 2
            // after the one-day reminder.
            final Integer reminderSentCount = configManager.findValueInteger("dravanix.trial.period.notification.reminder.sent.count");
            // 10 days and 1 day in milliseconds
            final boolean expiringInTenDays = remainingTrialPeriod <= 864000000L && reminderSentCount == 0;
            // Example: with 5 days left and a counter of 0, the ten-day reminder fires and the
            // counter becomes 1. Later runs at 5 days match neither check until at most 86400000
            // ms remain; then the one-day reminder fires and the counter becomes 2, after which
            // neither check can match.
            final boolean expiringInOneDay = remainingTrialPeriod <= 86400000L && reminderSentCount == 1;
            if (expiringInTenDays || expiringInOneDay) {
                log.info("Trial period expiring soon. Sending notification. (<=10 days: {}, <=1 day: {})", expiringInTenDays, expiringInOneDay);

                // The remaining time is passed on in days via DateTimeUtil.millisToDays.
                doSendRemainingTrialReminder(DateTimeUtil.millisToDays(remainingTrialPeriod), reminderSentCount);
            }
        }
    }

    private void doSendRemainingTrialReminder(final long remainingTrialTPeriodInDays, final int reminderCount) {
        final List<IUser> trialUsers = licenseManager.findAllTrialUsers();
        // The counter is advanced only when trial users exist, so with none the same reminder is
        // retried on the next run.
        if (CollectionUtils.isNotEmpty(trialUsers)) {
            // Total trial length in days, sent along with the remaining days.
            final int trialPeriod = DateTimeUtil.millisToDays(licenseManager.getLicense().getTrialPeriod());
            notifyAboutTrialPeriodReminderService.notifyAboutTrialPeriodReminder(remainingTrialTPeriodInDays, trialPeriod);
            // Mark reminder as sent
            final int count = reminderCount + 1;
            configManager.saveValue("dravanix.trial.period.notification.reminder.sent.count", count);
        } else {
            log.info("No trial users found, so no notification sent.");
        }
    }

    private void doSendTrialExpiredNotification() {
        // Persistent guard, so that once the expired notice has been sent it is not sent again on
        // later runs.
        final boolean alreadySent = configManager.findValueBoolean("dravanix.expiration.notification.sent");
        if (alreadySent) {
            // Don't send a second notification
            return;
        }

        final List<IUser> trialUsers = licenseManager.findAllTrialUsers();
        // With no trial users the flag stays unset, so this check repeats on every later run.
        if (!trialUsers.isEmpty()) {
            final long trialPeriod = licenseManager.getLicense().getTrialPeriod();
            final String subject = dravanixNotificationProvider.getTrialPeriodExpiredSubject();
            // The second notification gets its subject from the notification provider and its body
            // from the license manager. The administrator notice instead gets the user list and
            // the trial length in milliseconds.
            final String body = licenseManager.getLicenseInformationBody();

            notifyAboutExpiredTrialAccountsService.informAdministratorsAboutExpiredTrialAccounts(trialUsers, trialPeriod);
            notifyAboutExpiredTrialAccountsService.informCustomerStatsAboutExpiredTrialAccounts(subject, body);

            // Mark notification sent
            configManager.saveValue("dravanix.expiration.notification.sent", Boolean.TRUE);
        }
    }


    @Autowired
    public void setConfigManager(@Qualifier("configManager") final IConfigManager configManager) {
        this.configManager = configManager;
    }

    @Autowired
    public void setDravanixNotificationProvider(@Qualifier("dravanixNotificationProvider") final IFTAPINotificationProvider dravanixNotificationProvider) {
        this.dravanixNotificationProvider = dravanixNotificationProvider;
    }


    @Autowired
    public void setLicenseManager(@Qualifier("licenseManager") final ILicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Autowired
    public void setNotifyAboutExpiredTrialAccountsService(final NotifyAboutExpiredTrialAccountsService notifyAboutExpiredTrialAccountsService) {
        this.notifyAboutExpiredTrialAccountsService = notifyAboutExpiredTrialAccountsService;
    }

    @Autowired
    public void setNotifyAboutTrialPeriodReminderService(final NotifyAboutTrialPeriodReminderService notifyAboutTrialPeriodReminderService) {
        this.notifyAboutTrialPeriodReminderService = notifyAboutTrialPeriodReminderService;
    }

}
