/*
 * Notifies administrators that a user was disabled, giving the username, the time of the latest
 * authentication failure, the request's remote address, the maximum number of attempts and the
 * base URL. getRecipientList resolves each configured address to an account and drops addresses
 * that have no account. When nothing is configured, it falls back to the account named "admin".
 * notifyAdminAboutDisabledUser then queues one mail per account, in that account's language, to
 * its stored email. This differs from the brute-force service, which mails configured addresses
 * even when they have no account.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.info.AuthenticationFailureInfo;
import com.dravanix.server.manager.user.IUserManager;
import com.dravanix.util.DateTimeUtil;

import io.vavr.control.Either;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

public class NotifyAdminAboutDisabledUserByLoginAccountVerificationService extends BaseNotificationService {

	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_LOGIN_ACCOUNT_VERIFICATION_EMAIL_USER_DISABLED_ADMIN;

	protected final IUserManager userManager;

	/**
	 * Spring injects this value; an empty array means that only the "admin" account is notified.
	 */
	@Value("${dravanix.account.verification.email.on.login.notification.mails}")
	private String[] configuredRecipients;

	public NotifyAdminAboutDisabledUserByLoginAccountVerificationService(RenderTemplate renderTemplate,
																		 QueueNotificationForSending queueNotificationForSending, ConfigManagerAdapter configManagerAdapter,
																		 TemplateMessages templateMessages, CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
																		 IUserManager userManager) {
		super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
		this.userManager = userManager;
	}

	public void notifyAdminAboutDisabledUser(HttpServletRequest request, IUser user, AuthenticationFailureInfo failureInfo, int maxSolveAttempts) {
		// WebAuthenticationDetails copies the remote address and session id out of the request
		// right away, so the lambda below uses these copied values and does not read the request
		// itself.
		var webAuthenticationDetails = new WebAuthenticationDetails(request);
		// The failure time is formatted once and shared by all recipients.
		var attackTimeStr = DateTimeUtil.getDateTime(failureInfo.getTimeOfLatestAuthFailure());

		// If every configured address fails to resolve, the list is empty and no mail is queued.
		getRecipientList().forEach(recipient -> {
			var templateHolder = getTemplateHolder(recipient.getLanguage());
			queueNotificationForSending(createTemplateData(
							templateHolder, user, attackTimeStr, maxSolveAttempts, webAuthenticationDetails),
					recipient.getEmail(), templateHolder.prefixedSubject());
		});
	}

	protected List<IUser> getRecipientList() {
		// List.of rejects a null element with a NullPointerException, so this branch needs an
		// account named "admin" to exist.
		if (configuredRecipients.length == 0) {
			return List.of(userManager.findUserByUsername("admin"));
		} else {
			// Addresses without an account are filtered out; for example, two configured addresses
			// of which one is unknown give a one-element list. toList returns an unmodifiable
			// list.
			return Arrays.stream(configuredRecipients)
					.map(userManager::findUserByEmail)
					.filter(Objects::nonNull)
					.toList();
		}
	}

	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			TemplateHolder templateHolder, IUser userToVerify, String attackTimeStr, int maxAttempts, WebAuthenticationDetails webAuthenticationDetails) {

		// The body arguments are, in order, the username, the failure time, the remote address
		// from the request, the maximum attempts and the base URL.
		return templateHolder.possibleTemplateDataAlreadyChecked(
				templateHolder.mainTitle(),
				MailtextTypeData.from(templateHolder.mainBody(userToVerify.getUsername(), attackTimeStr,
						webAuthenticationDetails.getRemoteAddress(), maxAttempts, configManagerAdapter.getBaseUrl())));
	}

}
