/*
 * Sends a trial-period reminder to each user returned for the role name "ROLE_ADMIN". A subclass
 * calls notifyAboutTrialPeriod with the remaining and total trial periods. That method validates
 * them, builds a template holder in each admin's language, and queues one mail per admin. The body
 * comes from createTemplateData and the subject from the remaining period.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.persistence.user.IUserRepository;

import io.vavr.control.Either;

abstract class BaseNotifyAboutTrialPeriodService extends BaseNotificationService {
	private final IUserRepository userRepository;

	public BaseNotifyAboutTrialPeriodService(
			QueueNotificationForSending queueNotificationForSending,
			RenderTemplate renderTemplate,
			CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
			TemplateMessages templateMessages,
			ConfigManagerAdapter configManagerAdapter,
			IUserRepository userRepository
	) {
		super(
				queueNotificationForSending,
				renderTemplate,
				createTemplateDataWithDefaultSections,
				templateMessages,
				configManagerAdapter
		);
		this.userRepository = userRepository;
	}


	/**
	 * Throws before any mail is queued when the remaining period exceeds the total, so 31 of 30
	 * fails while 30 of 30 and 5 of 30 pass; only this upper bound is checked.
	 */
	protected void notifyAboutTrialPeriod(long remainingTrialPeriod, long trialPeriod) {
		if(remainingTrialPeriod > trialPeriod)
			throw new IllegalArgumentException("remaining trial period should not be bigger than trial period");

		// A fresh template holder per user gives each admin the mail in their own language; with
		// no admins nothing is queued.
		for (IUser user : userRepository.findAllByRoleName("ROLE_ADMIN")) {
			TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());
			queueNotificationForSending(
					createTemplateData(
							templateHolder,
							remainingTrialPeriod,
							trialPeriod
					),
					user.getAddress(),
					templateHolder.prefixedSubject(remainingTrialPeriod)
			);
		}
	}

	/**
	 * The title uses only the remaining period, while the body gets the configured base URL, the
	 * remaining period and the total period, all wrapped in the plain mail-text layout.
	 */
	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			TemplateHolder templateHolder,
			long remainingTrialPeriod,
			long trialPeriod
	) {
		return templateHolder.possibleTemplateDataAlreadyChecked(
			templateHolder.mainTitle(remainingTrialPeriod),
			MailtextTypeData.from(
					templateHolder.mainBody(
							configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri(),
							remainingTrialPeriod,
							trialPeriod
					)
			)
		);
	}
}
