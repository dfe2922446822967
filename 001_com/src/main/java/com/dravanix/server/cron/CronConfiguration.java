/*
 * Wires Quartz scheduling for the server's periodic jobs: each job class gets a
 * JobDetailFactoryBean built by getJobDetailFactoryBean and a PersistableCronTriggerFactoryBean
 * built by getCronTriggerFactoryBean. The trigger fires that job on a cron expression read from a
 * dravanix.* property. Spring links each pair by bean name: a trigger method's @Qualifier must
 * equal the name of the job-detail method it schedules. The free-trial pair is only registered
 * when dravanix.freetrial.enabled is true.
 */
package com.dravanix.server.cron;

import com.dravanix.dataroom.domain.filecontent.infrastructure.ReviewFileCronBean;
import com.dravanix.reporting.domain.dataroom.infrastructure.AggregateFileSharedNotificationsCronBean;
import com.dravanix.server.notification.SendReliableEmailBean;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronBean;
import com.dravanix.state.domain.license.infrastructure.MaxLicensedSecuRoomsUsersExceededNotificationCronBean;
import com.dravanix.storage.StorageCleanupCronBean;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;

/**
 * Both helper methods come from ICronConfiguration, so every pair here is built the same way and
 * differs only in the job class, the job name and the schedule property.
 */
@Configuration
public class CronConfiguration implements ICronConfiguration {

	/**
	 * The cron string is injected from the property at context startup, so an unresolvable
	 * placeholder stops the application context from starting rather than leaving the trigger
	 * unscheduled.
	 */
	@Bean
	PersistableCronTriggerFactoryBean transferCacheCleanUpCronBeanTrigger(
			@Qualifier("transferCacheCleanUpCronBeanJob") JobDetail transferCacheCleanUpCronBeanJob,
			@Value("${dravanix.transfer.cache.cleanup.cron}") String cron) {
		// The JobDetail argument is the product of the factory bean named in the qualifier, so
		// this trigger fires the TransferCacheCleanUpCronBean job defined just below.
		return getCronTriggerFactoryBean(transferCacheCleanUpCronBeanJob, cron);
	}

	@Bean
	JobDetailFactoryBean transferCacheCleanUpCronBeanJob() {
		// The class literal is cast through raw Class to Class<? extends Job>, so the compiler
		// accepts it without checking the type; the second argument is the name handed to the
		// helper for this job.
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) TransferCacheCleanUpCronBean.class,
				"transferCacheCleanUpCronBean");
	}

	/**
	 * Unlike most schedules here, this one is read from an "interval" property, but it is still
	 * passed as the cron string.
	 */
	@Bean
	PersistableCronTriggerFactoryBean clearCaptchaBlackListTrigger(
			@Qualifier("clearCaptchaBlackListCronJob") JobDetail clearCaptchaBlackListCronJob,
			@Value("${dravanix.captcha.clear.blacklist.interval}") String cron) {
		return getCronTriggerFactoryBean(clearCaptchaBlackListCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean clearCaptchaBlackListCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ClearCaptchaBlackListCronBean.class,
				"clearCaptchaBlackListCronBean");
	}

	/**
	 * Schedules the TFA failure clearing job from dravanix.tfa.lists.cron.expression.
	 */
	@Bean
	PersistableCronTriggerFactoryBean clearTfaFailuresTrigger(
			@Qualifier("clearTfaFailuresCronJob") JobDetail clearTfaFailuresCronJob,
			@Value("${dravanix.tfa.lists.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(clearTfaFailuresCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean clearTfaFailuresCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ClearTfaFailuresCronBean.class,
				"clearTfaFailuresCronBean");
	}

	/**
	 * The parameter is named scanningCronJob, but the qualifier selects reviewingCronJob, which
	 * runs ReviewCronBean.
	 */
	@Bean
	PersistableCronTriggerFactoryBean reviewingTrigger(@Qualifier("reviewingCronJob") JobDetail scanningCronJob,
			@Value("${dravanix.reviewing.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(scanningCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean reviewingCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ReviewCronBean.class, "reviewCronBean");
	}

	/**
	 * Reads the same dravanix.reviewing.cron.expression as reviewingTrigger, so ReviewCronBean and
	 * ReviewFileCronBean always fire on one shared schedule; giving them separate timings needs a
	 * second property.
	 */
	@Bean
	PersistableCronTriggerFactoryBean reviewingFileTrigger(@Qualifier("reviewingFileCronJob") JobDetail scanningCronJob,
			@Value("${dravanix.reviewing.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(scanningCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean reviewingFileCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ReviewFileCronBean.class, "reviewFileCronBean");
	}

	/**
	 * Drives AuthenticationFailureResetCronBean from the brute-force reset property.
	 */
	@Bean
	PersistableCronTriggerFactoryBean authenticationFailureResetTrigger(
			@Qualifier("authenticationFailureResetCronJob") JobDetail authenticationFailureResetCronJob,
			@Value("${dravanix.bruteforce.reset.failures.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(authenticationFailureResetCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean authenticationFailureResetCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) AuthenticationFailureResetCronBean.class,
				"authenticationFailureResetCronBean");
	}

	/**
	 * The trial expiration and trial reminder pairs are independent triggers with separate
	 * properties and separate job classes.
	 */
	@Bean
	PersistableCronTriggerFactoryBean trialPeriodExpirationTrigger(
			@Qualifier("trialPeriodExpirationCronJob") JobDetail trialPeriodExpirationCronJob,
			@Value("${dravanix.trial.period.notification.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(trialPeriodExpirationCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean trialPeriodExpirationCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) TrialPeriodNotificationCronBean.class,
				"trialPeriodNotificationCronBean");
	}

	@Bean
	PersistableCronTriggerFactoryBean outlookUpdateNotificationTrigger(
			@Qualifier("outlookUpdateNotificationCronJob") JobDetail outlookUpdateNotificationCronJob,
			@Value("${dravanix.outlook.update.notification.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(outlookUpdateNotificationCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean outlookUpdateNotificationCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) OutlookUpdateNotificationCronBean.class,
				"outlookUpdateNotificationCronBean");
	}

	@Bean
	PersistableCronTriggerFactoryBean outlookUpdateCurrentVersionTrigger(
			@Qualifier("outlookUpdateCurrentVersionCronJob") JobDetail outlookUpdateCurrentVersionCronJob,
			@Value("${dravanix.outlook.update.version.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(outlookUpdateCurrentVersionCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean outlookUpdateCurrentVersionCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) OutlookUpdateCurrentVersionCronBean.class,
				"outlookUpdateCurrentVersionCronBean");
	}

	/**
	 * The parameter is named trialPeriodExpirationCronJob, but the qualifier binds it to
	 * trialPeriodReminderCronJob, so this trigger runs TrialPeriodReminderCronBean.
	 */
	@Bean
	PersistableCronTriggerFactoryBean trialPeriodReminderTrigger(
			@Qualifier("trialPeriodReminderCronJob") JobDetail trialPeriodExpirationCronJob,
			@Value("${dravanix.trialperiod.reminder.interval}") String cron) {
		return getCronTriggerFactoryBean(trialPeriodExpirationCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean trialPeriodReminderCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) TrialPeriodReminderCronBean.class,
				"trialPeriodReminderCronBean");
	}
	
	/**
	 * The two license notification pairs use separate properties, so each can be scheduled on its
	 * own.
	 */
	@Bean
	PersistableCronTriggerFactoryBean maxLicensedSecuRoomsUsersExceededNotificationTrigger(
			@Qualifier("maxLicensedSecuRoomsUsersExceededNotificationCronJob") JobDetail maxLicensedSecuRoomsUsersExceededNotificationCronJob,
			@Value("${dravanix.max.licensed.securooms.users.exceeded.notify.interval}") String cron) {
		return getCronTriggerFactoryBean(maxLicensedSecuRoomsUsersExceededNotificationCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean maxLicensedSecuRoomsUsersExceededNotificationCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) MaxLicensedSecuRoomsUsersExceededNotificationCronBean.class,
				"maxLicensedSecuRoomsUsersExceededNotificationCronBean");
	}
	
	/**
	 * The trigger's bean name is this method name as spelled; the qualifier spells the job-detail
	 * bean name differently, and that qualifier name is what must match the job method.
	 */
	@Bean
	PersistableCronTriggerFactoryBean maxLicensedSecuRoomsUsersExceededBetandskundenNotificationTrigger(
			@Qualifier("maxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronJob") JobDetail maxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronJob,
			@Value("${dravanix.max.licensed.securooms.users.exceeded.bestandskunden.notify.interval}") String cron) {
		return getCronTriggerFactoryBean(maxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean maxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) MaxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronBean.class,
				"maxLicensedSecuRoomsUsersExceededBestandskundenNotificationCronBean");
	}

	/**
	 * The storage cleanup and committed-upload-ticket cleanup pairs read different
	 * dravanix.delivery.cleanup properties.
	 */
	@Bean
	PersistableCronTriggerFactoryBean storageCleanupTrigger(
			@Qualifier("storageCleanupJob") JobDetail storageCleanupJob,
			@Value("${dravanix.delivery.cleanup.interval}") String cron) {
		return getCronTriggerFactoryBean(storageCleanupJob, cron);
	}

	@Bean
	JobDetailFactoryBean storageCleanupJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) StorageCleanupCronBean.class,
				"storageCleanupCronBean");
	}

	@Bean
	PersistableCronTriggerFactoryBean committedUploadTicketCleanupTrigger(
			@Qualifier("committedUploadTicketCleanupJob") JobDetail committedUploadTicketCleanupJob,
			@Value("${dravanix.delivery.cleanup.committed.interval}") String cron) {
		return getCronTriggerFactoryBean(committedUploadTicketCleanupJob, cron);
	}

	@Bean
	JobDetailFactoryBean committedUploadTicketCleanupJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) CommittedUploadTicketCleanupCronBean.class,
				"committedUploadTicketCleanupCronBean");
	}

	/**
	 * Schedules SendReliableEmailBean from dravanix.email.reliable.retry.interval, so this value
	 * sets how often the job runs.
	 */
	@Bean
	PersistableCronTriggerFactoryBean reliableEmailSendTrigger(
			@Qualifier("reliableEmailSendJob") JobDetail reliableEmailSendJob,
			@Value("${dravanix.email.reliable.retry.interval}") String cron) {
		return getCronTriggerFactoryBean(reliableEmailSendJob, cron);
	}

	@Bean
	JobDetailFactoryBean reliableEmailSendJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) SendReliableEmailBean.class,
				"sendReliableEmailBean");
	}

	/**
	 * The qualifier names aggregateFileSharedNotificationsJob, which must stay equal to the job
	 * method name below.
	 */
	@Bean
	PersistableCronTriggerFactoryBean aggregateFileSharedNotificationsTrigger(
			@Qualifier("aggregateFileSharedNotificationsJob") JobDetail aggregateFileShareNotificationsJob,
			@Value("${dravanix.securooms.notification.newfiles.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(aggregateFileShareNotificationsJob, cron);
	}

	@Bean
	JobDetailFactoryBean aggregateFileSharedNotificationsJob() {
		// Here the job name passed to the helper matches the bean name, whereas the other pairs
		// pass a name ending in CronBean.
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) AggregateFileSharedNotificationsCronBean.class,
				"aggregateFileSharedNotificationsJob");
	}
	
	/**
	 * The account cleanup job runs GroupBasedAccountCleanupCronBean on the
	 * dravanix.account.cleanup.cron schedule.
	 */
	@Bean
	PersistableCronTriggerFactoryBean accountCleanupTrigger(@Qualifier("accountCleanupJob") JobDetail accountCleanupJob,
			@Value("${dravanix.account.cleanup.cron}") String cron) {
		return getCronTriggerFactoryBean(accountCleanupJob, cron);
	}

	/**
	 * The bean name accountCleanupJob is what accountCleanupTrigger's qualifier resolves.
	 */
	@Bean
	JobDetailFactoryBean accountCleanupJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) GroupBasedAccountCleanupCronBean.class,
				"groupBasedAccountCleanupCronBean");
	}
	
	/**
	 * Runs ServerReportCronBean on dravanix.server.report.cron.
	 */
	@Bean
	PersistableCronTriggerFactoryBean serverReportTrigger(@Qualifier("serverReportCronJob") JobDetail serverReportCronJob,
			@Value("${dravanix.server.report.cron}") String cron) {
		return getCronTriggerFactoryBean(serverReportCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean serverReportCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ServerReportCronBean.class,
				"serverReportCronBean");
	}
	
	/**
	 * The schedule for ExpiredTicketCleanupCronBean, which deletes tickets whose expiration
	 * timestamp is below the current time; whether it does work also depends on its own enabled
	 * property.
	 */
	@Bean
	PersistableCronTriggerFactoryBean expiredTicketCleanupTrigger(@Qualifier("expiredTicketCleanupCronJob") JobDetail expiredTicketCleanupCronJob,
			@Value("${dravanix.server.process.ticket.cleanup.cron}") String cron) {
		return getCronTriggerFactoryBean(expiredTicketCleanupCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean expiredTicketCleanupCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ExpiredTicketCleanupCronBean.class,
				"expiredTicketCleanupCronBean");
	}
	
	/**
	 * The parameter is named expiredTicketCleanupCronJob, but the qualifier serverEventLogCronJob
	 * selects the ServerEventCleanUpCronBean job, not the ticket cleanup.
	 */
	@Bean
	PersistableCronTriggerFactoryBean servereventLogCleanupTrigger(@Qualifier("serverEventLogCronJob") JobDetail expiredTicketCleanupCronJob,
			@Value("${dravanix.servereventlog.cleanup.servereventlog.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(expiredTicketCleanupCronJob, cron);
	}

	@Bean
	JobDetailFactoryBean serverEventLogCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) ServerEventCleanUpCronBean.class,
				"serverEventCleanUpCronBean");
	}
	
	/**
	 * The same condition guards the job-detail bean, the trigger bean and
	 * FreeTrialExpirationCronBean itself; if only the trigger stayed active, its qualified
	 * JobDetail would have no bean to inject.
	 */
	@ConditionalOnProperty(prefix = "dravanix.freetrial", name = "enabled", havingValue = "true")
	@Bean
	PersistableCronTriggerFactoryBean freeTrialExpirationCronTrigger(
			@Qualifier("freeTrialExpirationCronJob") JobDetail freeTrialExpirationCronJob,
			@Value("${dravanix.freetrial.expiration.cron.expression}") String cron) {
		return getCronTriggerFactoryBean(freeTrialExpirationCronJob, cron);
	}

	/**
	 * With the property absent or not "true", neither the job detail nor the trigger is
	 * registered, so no expired free-trial users are disabled.
	 */
	@ConditionalOnProperty(prefix = "dravanix.freetrial", name = "enabled", havingValue = "true")
	@Bean
	JobDetailFactoryBean freeTrialExpirationCronJob() {
		return getJobDetailFactoryBean((Class<? extends Job>) (Class) FreeTrialExpirationCronBean.class,
				"freeTrialExpirationCronBean");
	}
}
