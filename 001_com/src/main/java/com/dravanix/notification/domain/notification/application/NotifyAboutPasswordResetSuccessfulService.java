/*
 * Sends a confirmation email after a password reset has succeeded, with a button linking to the
 * path the adapter builds for an empty relative path. The public method chooses a TemplateHolder
 * by the user's language, builds the template data, and queues it to the user's address with the
 * prefixed subject. If link creation fails, the validation errors are returned in place of
 * template data and passed to the queueing call unchanged.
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

public class NotifyAboutPasswordResetSuccessfulService extends BaseNotificationService {

    /**
     * Lombok generates a protected getNotificationType() returning the reset-successful type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_PASSWORD_RESET_SUCCESSFUL;

    public NotifyAboutPasswordResetSuccessfulService(QueueNotificationForSending queueNotificationForSending,
                                                     RenderTemplate renderTemplate,
                                                     CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections, TemplateMessages templateMessages,
                                                     ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    public void notifyAboutPasswordResetSuccessful(final IUser backendUser) {
        final TemplateHolder templateHolder = getTemplateHolder(backendUser.getLanguage());

        final var oRenderedTemplate = createTemplateData(templateHolder, backendUser);
        queueNotificationForSending(
                oRenderedTemplate, backendUser.getAddress(), templateHolder.prefixedSubject());
    }

    /**
     * Package-private. The argument order here is holder first, then user, unlike the other
     * services in this package.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            final TemplateHolder templateHolder, final IUser backendUser) {
        final TextField fieldMainTitle = templateHolder.mainTitle();

        // The adapter is called with an empty path rather than a named page, so the button target
        // is whatever the adapter builds for no path.
        final Either<ArgumentRelatedValidationErrors, HttpReference> oLoginPageLink = configManagerAdapter.createRelativeLink("");
        // On failure the errors are rewrapped as this method's failure type and the button is not
        // built.
        if (Result.hasFailed(oLoginPageLink)) {
            return Result.fail(Result.getFailure(oLoginPageLink));
        }
        final TemplateButtonData buttonData = templateHolder.mainButton(oLoginPageLink);

        // The body is filled with the username alone, and no link text is placed in the body
        // itself.
        return templateHolder.possibleTemplateDataAlreadyChecked(
                fieldMainTitle,
                MailtextButtonTypeData.from(templateHolder.mainBody(backendUser.getUsername()), buttonData)
        );
    }

}
