/*
 * Runs three mail-related jobs through runJob from AbstractJobTest and checks their effect on
 * queued e-mail notifications and on config values. The flooding test pauses the scheduled
 * reliable-mail trigger while it counts. The server report test flips the report bean's enabled
 * flag and restores it from the configuration. Both undo their change in finally blocks, so later
 * tests see the scheduler and bean as configured. Where mails cannot be told apart by a unique
 * address, the tests compare counts taken before and after a run, because all tests share one
 * notification table.
 */
package com.dravanix.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.manager.IConfigManager;
import com.dravanix.model.Event;
import com.dravanix.notification.IEmailNotification;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.server.cron.ServerReportCronBean;
import com.dravanix.server.cron.TrialPeriodNotificationCronBean;
import com.dravanix.server.cron.TrialPeriodReminderCronBean;
import com.dravanix.server.license.ILicenseManager;
import com.dravanix.server.manager.notification.INotificationManager;
import com.dravanix.server.model.EventBaseData;
import com.dravanix.server.model.FeatureServerEventLog;
import com.dravanix.server.notification.SendReliableEmailBean;
import com.dravanix.server.persistence.misc.IEmailNotificationRepository;
import com.dravanix.server.persistence.misc.IServerEventLogRepository;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * The mail-related jobs: the reliable e-mail retry queue, the trial period notices and the server report.
 */
class NotificationJobsTest extends AbstractJobTest {

    /**
     * Gives the flooding limit, plus the values the trial and report tests compare before and
     * after the runs.
     */
    @Autowired
    private IConfigManager configManager;
    /**
     * Queues notifications the way the program does, so the retry job sees ordinary queued mails.
     */
    @Autowired
    private QueueNotificationForSending queueNotificationForSending;
    /**
     * Read in full by queuedTo and countQueued; every check on queued mail goes through it.
     */
    @Autowired
    private IEmailNotificationRepository emailNotificationRepository;
    @Autowired
    @Qualifier("licenseManager")
    private ILicenseManager licenseManager;
    @Autowired
    private IServerEventLogRepository serverEventLogRepository;
    /**
     * The bean behind serverReportCronJob; the test toggles its enabled flag directly instead of
     * changing the configuration.
     */
    @Autowired
    private ServerReportCronBean serverReportCronBean;

    @Test
    void reliableEmailRetryTriesQueuedMailsAndDismissesWhatWouldFloodARecipient() throws Exception {
        // Limit on mails to one non-SecuForm recipient per interval; the test queues one more than
        // this.
        final int maxPerInterval = configManager.findValueInteger(
                "dravanix.email.mail.flooding.prevention.max.notifications.to.none.secuform.recipient.per.interval");
        // A fresh address keeps mails from earlier runs or other tests out of the counts.
        final String flooded = unique("jobs-flood") + "@example.invalid";
        // The scheduled run (every minute) must not interleave with the counted one.
        final TriggerKey scheduledTrigger = TriggerKey.triggerKey("reliableEmailSendTrigger");
        // Paused before queuing, otherwise the per-minute run could send or dismiss some of these
        // mails before they are counted.
        scheduler.pauseTrigger(scheduledTrigger);
        try {
            // Inclusive bound: with a limit of 5 the loop queues 6 mails (i = 0 to 5), and after
            // the run 5 must remain, so exactly one was dismissed.
            for (int i = 0; i <= maxPerInterval; i++) {
                queueNotificationForSending.queueNotificationForSending(NotificationType.NOTIFY_ACCOUNT_CREATED,
                        "body " + i, flooded, "subject " + i);
            }
            assertThat(queuedTo(flooded)).hasSize(maxPerInterval + 1);

            runJob("reliableEmailSendJob", SendReliableEmailBean.class);
        } finally {
            // Resumed in finally, so a failed assertion or job error never leaves the trigger
            // paused for the rest of the suite.
            scheduler.resumeTrigger(scheduledTrigger);
        }

        // No SMTP server runs, so every mail that was tried stays queued with one failed try.
        assertThat(queuedTo(flooded)).hasSize(maxPerInterval)
                .allSatisfy(notification -> assertThat(notification.getRetries()).isEqualTo(1));
    }

    /**
     * Loads every queued notification and keeps those sent to the address; the cast gives the
     * interface type the assertions use.
     */
    private List<IEmailNotification> queuedTo(String address) {
        return emailNotificationRepository.findAll().stream()
                .filter(notification -> address.equals(notification.getToAddress()))
                .map(IEmailNotification.class::cast).toList();
    }

    @Test
    void trialPeriodNoticesAreNotSentWhileNoTrialHasStarted() throws Exception {
        // Precondition: the test takes an activation time of zero as no trial started, and the
        // checks below only hold then.
        assertThat(licenseManager.getTrialPeriodActivationTime()).isZero();
        final Set<String> trialTypes = Set.of(NotificationType.NOTIFY_TRIAL_PERIOD_REMINDER.getType(),
                NotificationType.NOTIFY_ADMIN_ABOUT_TRIAL_ACCOUNT_DEACTIVATION.getType());
        // Counted before the runs, as other tests may already have queued mails of these types.
        final long trialMailsBefore = countQueued(trialTypes);
        // Snapshots of the state the two jobs would advance if they sent a notice; unchanged
        // values show they did nothing.
        final Serializable reminderCount = configManager.findValue("dravanix.trial.period.notification.reminder.sent.count");
        final Serializable expirationSent = configManager.findValue("dravanix.expiration.notification.sent");

        runJob("trialPeriodExpirationCronJob", TrialPeriodNotificationCronBean.class);
        runJob("trialPeriodReminderCronJob", TrialPeriodReminderCronBean.class);

        assertThat(countQueued(trialTypes)).isEqualTo(trialMailsBefore);
        assertThat((Serializable) configManager.findValue("dravanix.trial.period.notification.reminder.sent.count"))
                .isEqualTo(reminderCount);
        assertThat((Serializable) configManager.findValue("dravanix.expiration.notification.sent")).isEqualTo(expirationSent);
    }

    /**
     * Counts queued mails whose type string is in the set, over the whole table.
     */
    private long countQueued(Set<String> notificationTypes) {
        return emailNotificationRepository.findAll().stream()
                .filter(notification -> notificationTypes.contains(notification.getNotificationType())).count();
    }

    @Test
    void serverReportIsOffByDefaultAndWhenOnReportsTheFeatureUsageAndDropsItsLogs() throws Exception {
        // Precondition for the first run below, and the value restored after the enabled run.
        assertThat(configManager.findValueBoolean("dravanix.server.report.enabled")).isFalse();
        final String featureKey = unique("JOBS");
        // A feature event log with a unique feature key; its id is kept to check whether a report
        // run deletes it.
        final long featureLog = serverEventLogRepository.save(new FeatureServerEventLog("jobs test", Event.CONFIGCHANGED,
                EventBaseData.build(), featureKey, "GROUP_EMPLOYEE")).getId();
        final Set<String> reportType = Set.of(INotificationManager.NOTIFY_SERVER_REPORT);
        final long reportsBefore = countQueued(reportType);

        // Disabled run: the log must stay and no report may be queued.
        runJob("serverReportCronJob", ServerReportCronBean.class);

        assertThat(serverEventLogRepository.existsById(featureLog)).isTrue();
        assertThat(countQueued(reportType)).isEqualTo(reportsBefore);

        // Enabled only on the bean, so the configuration still says off.
        serverReportCronBean.setEnabled(true);
        try {
            runJob("serverReportCronJob", ServerReportCronBean.class);
        } finally {
            // Restored from the configuration, which the first assertion showed to be false, so
            // later tests see the report off even if the run failed.
            serverReportCronBean.setEnabled(configManager.findValueBoolean("dravanix.server.report.enabled"));
        }

        // The enabled run drops the feature log it reported.
        assertThat(serverEventLogRepository.existsById(featureLog)).isFalse();
        // anySatisfy because reports from earlier runs may also be queued; at least one must be
        // this run's.
        assertThat(emailNotificationRepository.findAll()).filteredOn(n -> reportType.contains(n.getNotificationType()))
                .anySatisfy(report -> {
                    assertThat(report.getSubject()).isEqualTo("[SERVERREPORT] " + configManager.findValueString("dravanix.installation.id"));
                    // One saved log for the feature key, so its line reads the bracketed key, a
                    // tab, an equals sign, a tab and 1.
                    assertThat(report.getBody()).contains("[" + featureKey + "]\t=\t1");
                });
    }
}
