/*
 * Sends an email asking a user to change their password, with a button that opens the
 * change-password tab of the web client. notifyAboutPromptChangePassword resolves a TemplateHolder
 * by the user's language and builds the template data. It then queues the result to the user's
 * address with the prefixed subject. createTemplateData returns the adapter's validation errors
 * when the link cannot be built; that failure is still handed to the queueing call.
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
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutPromptChangePasswordService extends BaseNotificationService {

    /**
     * Lombok generates a protected getNotificationType() returning the prompt-change-password
     * type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_PROMPT_CHANGE_PASSWORD;

    public NotifyAboutPromptChangePasswordService(RenderTemplate renderTemplate, QueueNotificationForSending queueNotificationForSending,
                                                  ConfigManagerAdapter configManagerAdapter, TemplateMessages templateMessages,
                                                  CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    public void notifyAboutPromptChangePassword(final IUser backendUser) {
        final TemplateHolder templateHolder = getTemplateHolder(backendUser.getLanguage());

        final var oRenderedTemplate = createTemplateData(backendUser, templateHolder);
        queueNotificationForSending(
                oRenderedTemplate, backendUser.getAddress(), templateHolder.prefixedSubject());
    }

    /**
     * Package-private. It returns either the link-validation errors or checked template data with
     * title, a body naming the user, and one button.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            final IUser backendUser, final TemplateHolder templateHolder) {
        final TextField fieldMainTitle = templateHolder.mainTitle();
        // The query parameter activeTab=changePassword is part of the relative path, so the button
        // opens the web client with that tab selected.
        final Either<ArgumentRelatedValidationErrors, HttpReference> oLoginPageLink = configManagerAdapter.createRelativeLink(
                "/webui/client.html?activeTab=changePassword");

        // An early return keeps mainButton from being called with a failed link.
        if (Result.hasFailed(oLoginPageLink)) {
            return Result.fail(Result.getFailure(oLoginPageLink));
        }

        final TemplateButtonData buttonData = templateHolder.mainButton(oLoginPageLink);

        return templateHolder.possibleTemplateDataAlreadyChecked(
                fieldMainTitle,
                MailtextButtonTypeData.from(templateHolder.mainBody(backendUser.getUsername()), buttonData)
        );
    }

}
