/*
 * Sends a password-reset email whose button links to the reset page carrying the reset key and the
 * user's email. notifyAboutPasswordReset picks a TemplateHolder in the user's language and builds
 * the template data. It then queues the result to the user's address with the prefixed subject. If
 * the relative link cannot be created, the failure is returned from createTemplateData and passed
 * on to the queueing call instead of template data.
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

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutPasswordResetService extends BaseNotificationService {

    /**
     * Lombok generates a protected getNotificationType() returning the password-reset type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_PASSWORD_RESET;

    public NotifyAboutPasswordResetService(RenderTemplate renderTemplate, QueueNotificationForSending queueNotificationForSending,
                                           ConfigManagerAdapter configManagerAdapter, TemplateMessages templateMessages,
                                           CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    public void notifyAboutPasswordReset(final IUser backendUser, final String passwordResetAuthenticationKey) {
        final TemplateHolder templateHolder = getTemplateHolder(backendUser.getLanguage());

        final var oRenderedTemplate = createTemplateData(
                backendUser,
                passwordResetAuthenticationKey,
                templateHolder);
        queueNotificationForSending(
                oRenderedTemplate, backendUser.getAddress(), templateHolder.prefixedSubject());
    }

    /**
     * Package-private. It produces either the adapter's link-validation errors or the checked
     * template data with the main title, a body naming the user, and one button.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            final IUser backendUser, final String passwordResetAuthenticationKey,
            final TemplateHolder templateHolder) {
        final TextField fieldMainTitle = templateHolder.mainTitle();
        final String encodedEmail = URLEncoder.encode(backendUser.getEmail(), StandardCharsets.UTF_8);
        // The path becomes "/reset-password?processTicket=<key>&email=<encoded email>", with the
        // key appended as given. ConfigManagerAdapter turns this relative path into an
        // HttpReference.
        final Either<ArgumentRelatedValidationErrors, HttpReference> oResetPasswordLink = configManagerAdapter.createRelativeLink(
                "/reset-password?processTicket=" + passwordResetAuthenticationKey +
                        "&email=" + encodedEmail);

        // The method returns early when the link fails, so the button is only built from a
        // successful Either.
        if (Result.hasFailed(oResetPasswordLink)) {
            return Result.fail(Result.getFailure(oResetPasswordLink));
        }

        final TemplateButtonData buttonData = templateHolder.mainButton(oResetPasswordLink);

        return templateHolder.possibleTemplateDataAlreadyChecked(
                fieldMainTitle,
                MailtextButtonTypeData.from(templateHolder.mainBody(backendUser.getUsername()), buttonData)
        );
    }

}
