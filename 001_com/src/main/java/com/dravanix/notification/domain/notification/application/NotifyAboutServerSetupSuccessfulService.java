/*
 * Queues the mail sent after a server setup succeeds, with a button that leads to the password
 * reset page. createTemplateData URL-encodes the user's email and asks the config adapter for a
 * relative link carrying the reset key and the encoded email as query parameters. If building the
 * link fails, it stops and returns the link's validation errors. Otherwise, the main body is
 * filled with the user's address and the base URL and paired with a button for that link. The
 * entry method sends with the holder's plain subject() rather than a prefixed subject.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import io.vavr.control.Either;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutServerSetupSuccessfulService extends BaseNotificationService {
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SERVER_SETUP_SUCCESS;

    public NotifyAboutServerSetupSuccessfulService(final RenderTemplate renderTemplate,
                                                   final QueueNotificationForSending queueNotificationForSending,
                                                   final ConfigManagerAdapter configManagerAdapter,
                                                   final TemplateMessages templateMessages,
                                                   final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    public void notifyAboutServerSetupSuccess(final IUser user, final String passwordResetAuthenticationKey) {
        final TemplateHolder templateHolder = getTemplateHolder(user.getLanguage());
        queueNotificationForSending(createTemplateData(user, passwordResetAuthenticationKey, templateHolder),
                user.getAddress(),
                templateHolder.subject());
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final IUser user, final String passwordResetAuthenticationKey, final TemplateHolder templateHolder) {
        final String encodedEmail = URLEncoder.encode(user.getEmail(), StandardCharsets.UTF_8);
        // The raw Either holds either validation errors or the link value that mainButton accepts
        // further down.
        final Either link = configManagerAdapter.createRelativeLink("/reset-password?processTicket=" + passwordResetAuthenticationKey + "&email=" + encodedEmail);
        // Checking the link first means no template data is built when the link cannot be formed.
        // The failure is cast to ArgumentRelatedValidationErrors and wrapped again as this
        // method's failure side.
        if (Result.hasFailed(link)) {
            return Result.fail((ArgumentRelatedValidationErrors) Result.getFailure(link));
        }
        // The body receives the user's address first and the base URL second; swapping them
        // changes which value fills which template argument.
        return templateHolder.possibleTemplateDataAlreadyChecked(templateHolder.mainTitle(),
                MailtextButtonTypeData.from(templateHolder.mainBody(user.getAddress(), configManagerAdapter.getBaseUrl()), templateHolder.mainButton(link)));
    }
}
