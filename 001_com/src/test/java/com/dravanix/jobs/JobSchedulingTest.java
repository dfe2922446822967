/*
 * Checks that the running Quartz scheduler matches the Spring configuration. Every JobDetail
 * bean's key must be registered, and the Trigger beans must be exactly the names in TRIGGER_KEYS.
 * Each of those triggers must be a cron trigger whose expression equals what the config manager
 * returns for its mapped key. For each trigger the test then follows trigger to job detail to job
 * class, so a trigger pointing at an undeclared job, a job without a cronBeanName entry, or a job
 * class that is not a single Spring bean fails with the trigger's name in the message.
 */
package com.dravanix.jobs;

import static org.assertj.core.api.Assertions.assertThat;

import com.dravanix.config.manager.IConfigManager;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The server's scheduler holds every job that the cron configurations declare, each with the trigger whose cron
 * expression comes from its config key, and each job class has the cron bean that runs it.
 */
class JobSchedulingTest extends AbstractJobTest {

    /** Trigger bean of the cron configurations and the config key of its cron expression. */
    private static final Map<String, String> TRIGGER_KEYS = Map.ofEntries(
            Map.entry("transferCacheCleanUpCronBeanTrigger", "dravanix.transfer.cache.cleanup.cron"),
            Map.entry("clearCaptchaBlackListTrigger", "dravanix.captcha.clear.blacklist.interval"),
            Map.entry("clearTfaFailuresTrigger", "dravanix.tfa.lists.cron.expression"),
            Map.entry("reviewingTrigger", "dravanix.reviewing.cron.expression"),
            Map.entry("reviewingFileTrigger", "dravanix.reviewing.cron.expression"),
            Map.entry("authenticationFailureResetTrigger", "dravanix.bruteforce.reset.failures.cron.expression"),
            Map.entry("trialPeriodExpirationTrigger", "dravanix.trial.period.notification.cron.expression"),
            Map.entry("outlookUpdateNotificationTrigger", "dravanix.outlook.update.notification.cron.expression"),
            Map.entry("outlookUpdateCurrentVersionTrigger", "dravanix.outlook.update.version.cron.expression"),
            Map.entry("trialPeriodReminderTrigger", "dravanix.trialperiod.reminder.interval"),
            Map.entry("maxLicensedSecuRoomsUsersExceededNotificationTrigger",
                    "dravanix.max.licensed.securooms.users.exceeded.notify.interval"),
            Map.entry("maxLicensedSecuRoomsUsersExceededBetandskundenNotificationTrigger",
                    "dravanix.max.licensed.securooms.users.exceeded.bestandskunden.notify.interval"),
            Map.entry("storageCleanupTrigger", "dravanix.delivery.cleanup.interval"),
            Map.entry("committedUploadTicketCleanupTrigger", "dravanix.delivery.cleanup.committed.interval"),
            Map.entry("reliableEmailSendTrigger", "dravanix.email.reliable.retry.interval"),
            Map.entry("aggregateFileSharedNotificationsTrigger", "dravanix.securooms.notification.newfiles.cron.expression"),
            Map.entry("accountCleanupTrigger", "dravanix.account.cleanup.cron"),
            Map.entry("serverReportTrigger", "dravanix.server.report.cron"),
            Map.entry("expiredTicketCleanupTrigger", "dravanix.server.process.ticket.cleanup.cron"),
            Map.entry("servereventLogCleanupTrigger", "dravanix.servereventlog.cleanup.servereventlog.cron.expression"),
            Map.entry("fileCleanUpTrigger", "dravanix.securooms.fileCleanUp.cron.expression"),
            Map.entry("newFileCleanUpTrigger", "dravanix.securooms.newFileCleanUp.cron.expression"),
            Map.entry("fileDeleteAfterPeriodTrigger", "dravanix.securooms.fileDeleteAfterPeriod.cron.expression"),
            Map.entry("dataroomEolCleanUpTrigger", "dravanix.shares.dataroomEolCleanUp.cron.expression"),
            Map.entry("downloadProtocolCleanUpCronTrigger", "dravanix.delivery.protocol.download.cleanup.cron"),
            Map.entry("ldapCleanupTrigger", "dravanix.ldap.cleanup.interval"));

    /**
     * Supplies the cron expressions the triggers are compared against, so the test follows
     * whatever the configuration currently holds rather than fixed strings.
     */
    @Autowired
    private IConfigManager configManager;

    @Test
    void everyConfiguredJobIsScheduledWithTheCronOfItsConfigKeyAndHasItsCronBean() throws Exception {
        // Every later lookup goes to this scheduler, so it must be running and be the one created
        // under this name before any job or trigger is read from it.
        assertThat(scheduler.isStarted()).isTrue();
        assertThat(scheduler.getSchedulerName()).isEqualTo("schedulerFactoryBean");

        // Keys of all JobDetail beans in the context; the set is reused below to check that each
        // trigger's job is one of them.
        final Set<JobKey> declaredJobs = applicationContext.getBeansOfType(JobDetail.class).values().stream()
                .map(JobDetail::getKey).collect(Collectors.toSet());
        // containsAll, not equality: the scheduler may also hold jobs that are not JobDetail
        // beans, but none of the declared ones may be missing.
        assertThat(scheduler.getJobKeys(GroupMatcher.anyJobGroup())).containsAll(declaredJobs);

        // Exact match in both directions: a new Trigger bean without an entry in TRIGGER_KEYS, or
        // an entry whose bean was removed, fails here before any per-trigger check.
        // reviewingTrigger and reviewingFileTrigger share one config key, so one value drives
        // both.
        assertThat(applicationContext.getBeansOfType(Trigger.class).keySet()).containsExactlyInAnyOrderElementsOf(TRIGGER_KEYS.keySet());
        // Each trigger is checked on its own; the lambda cannot throw the scheduler's checked
        // exceptions, hence the try block inside it.
        TRIGGER_KEYS.forEach((triggerName, configKey) -> {
            try {
                // TriggerKey.triggerKey(name) uses Quartz's default group, so the trigger must be
                // registered under its bean name in that group; a missing trigger yields null and
                // fails the instanceOf check.
                final Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(triggerName));
                assertThat(trigger).as(triggerName).isInstanceOf(CronTrigger.class);
                // The stored config value must appear unchanged on the trigger; a trigger built
                // from another key or from a hard-coded expression fails here.
                assertThat(((CronTrigger) trigger).getCronExpression()).as(triggerName)
                        .isEqualTo(configManager.findValueString(configKey));
                // A null next fire time means Quartz would never fire this trigger again, for
                // example an expression with no future match.
                assertThat(trigger.getNextFireTime()).as(triggerName).isNotNull();
                // Follows the trigger to the job it fires; that job must be one of the declared
                // JobDetail beans, not merely present in the scheduler.
                final JobDetail job = scheduler.getJobDetail(trigger.getJobKey());
                assertThat(declaredJobs).as(triggerName).contains(job.getKey());
                // The job's data map must carry a non-blank cron bean name; a missing entry gives
                // null and fails as well.
                assertThat(job.getJobDataMap().getString("cronBeanName")).as(triggerName).isNotBlank();
                // Exactly one bean of the job class must exist in the context; zero or several
                // both fail.
                assertThat(applicationContext.getBeanNamesForType(job.getJobClass())).as(triggerName).hasSize(1);
            } catch (Exception e) {
                // Wraps scheduler exceptions and cast failures with the trigger name as message;
                // AssertJ failures are AssertionErrors, not Exceptions, so they pass through
                // unwrapped.
                throw new AssertionError(triggerName, e);
            }
        });
    }
}
