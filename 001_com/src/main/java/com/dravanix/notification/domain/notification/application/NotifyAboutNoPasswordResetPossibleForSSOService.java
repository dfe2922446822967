/*
 * Queues one notification of type NOTIFY_NO_PASSWORD_RESET_POSSIBLE_FOR_SSO to the given user, in
 * the user's language. The public method gets the template holder, builds the data and queues it
 * with the holder's prefixed subject. createTemplateData resolves a relative link for the button,
 * built from an empty path. If that fails it returns the failure as a Left and no body is built;
 * otherwise the body carries only the username.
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

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutNoPasswordResetPossibleForSSOService extends BaseNotificationService
{
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NO_PASSWORD_RESET_POSSIBLE_FOR_SSO;

    public NotifyAboutNoPasswordResetPossibleForSSOService(QueueNotificationForSending queueNotificationForSending,
                                                           RenderTemplate renderTemplate,
                                                           CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                           TemplateMessages templateMessages,
                                                           ConfigManagerAdapter configManagerAdapter)
    {
        super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages,
            configManagerAdapter);
    }

    /**
     * The user is dereferenced for language, data and address, so it must not be null; one holder
     * supplies both body and subject, which keeps them in the same language.
     */
    public void notifyAboutNoPasswordResetPossibleForSSO(IUser user)
    {
        var templateHolder = getTemplateHolder(user.getLanguage());
        var templateData = createTemplateData(templateHolder, user);
        queueNotificationForSending(templateData, user.getAddress(), templateHolder.prefixedSubject());
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
        BaseNotificationService.TemplateHolder templateHolder,
        IUser user)
    {
        var title = templateHolder.mainTitle();

        var loginPageLinkResult = configManagerAdapter.createRelativeLink("");
        if (Result.hasFailed(loginPageLinkResult))
        {
            // Result.fail rewraps the link failure into the method's return type; the title
            // already read above is discarded.
            return Result.fail(Result.getFailure(loginPageLinkResult));
        }

        // The body receives just the username; the button gets the link Result, which at this
        // point is known to have succeeded.
        var mailText = MailtextButtonTypeData.from(
            templateHolder.mainBody(user.getUsername()),
            templateHolder.mainButton(loginPageLinkResult));

        return templateHolder.possibleTemplateDataAlreadyChecked(title, mailText);
    }
}
