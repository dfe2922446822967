/*
 * Sends the trial-started notification by delegating to the shared notifyAboutTrialPeriod logic in
 * BaseNotifyAboutTrialPeriodService. It differs from the reminder service only in the notification
 * type it reports, since both pass the same two values on unchanged.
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

public class NotifyAboutTrialPeriodStartedService extends BaseNotifyAboutTrialPeriodService {

	/**
	 * This type alone tells the shared trial-period logic that this is the started notification
	 * and not the reminder.
	 */
	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_TRIAL_PERIOD_STARTED;

	public NotifyAboutTrialPeriodStartedService(RenderTemplate renderTemplate,
												QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
												TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
												IUserRepository userRepository) {
		// The superclass expects the arguments in another order than this constructor receives
		// them; userRepository is kept by the base class.
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections,
				templateMessages, configManagerAdapter, userRepository);
	}

	/**
	 * Notify about the started trial period.
	 *
	 * @param remainingTrialPeriod Remaining trial period
	 * @param trialPeriod          Trial period
	 */
	public void notifyAboutTrialPeriodStarted(long remainingTrialPeriod, long trialPeriod) {
		// Same call as the reminder service; the two values pass through untouched, and their
		// units are set by the base class.
		notifyAboutTrialPeriod(remainingTrialPeriod, trialPeriod);
	}

}
