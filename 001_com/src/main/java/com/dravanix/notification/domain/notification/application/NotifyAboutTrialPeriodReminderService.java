/*
 * Sends the trial-period reminder by delegating to the shared notifyAboutTrialPeriod logic in
 * BaseNotifyAboutTrialPeriodService. It differs from the trial-started service only in the
 * notification type it reports, since both pass the same two values on unchanged.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutTrialPeriodReminderService extends BaseNotifyAboutTrialPeriodService {

	/**
	 * This type is the only thing that separates this service from the trial-started one, because
	 * both call the same inherited notifyAboutTrialPeriod.
	 */
	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_TRIAL_PERIOD_REMINDER;

	public NotifyAboutTrialPeriodReminderService(RenderTemplate renderTemplate,
												 QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
												 TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
												 IUserRepository userRepository) {
		// The constructor takes its arguments in a different order from the superclass and
		// reorders them here; userRepository is handed on to the base class rather than kept in
		// this class.
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections,
				templateMessages, configManagerAdapter, userRepository);
	}

	/**
	 * Notify about time remaining in trial period.
	 *
	 * @param remainingTrialPeriod Remaining trial period
	 * @param trialPeriod          Trial period
	 */
	public void notifyAboutTrialPeriodReminder(long remainingTrialPeriod, long trialPeriod) {
		// Both values go through unchanged; their unit and how the remaining value relates to the
		// whole period are left to the base class.
		notifyAboutTrialPeriod(remainingTrialPeriod, trialPeriod);
	}

}
