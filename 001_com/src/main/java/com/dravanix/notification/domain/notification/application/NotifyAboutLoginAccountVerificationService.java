/*
 * Sends a user their login verification code by email. Texts come in the user's language, and the
 * code is placed in the body of a layout with only text and no button, queued under a prefixed
 * subject.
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
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutLoginAccountVerificationService extends BaseNotificationService {
    /**
     * Lombok generates the protected overriding getter, which tells the shared base logic this is
     * the login-account verification type.
     */
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_LOGIN_ACCOUNT_VERIFICATION_EMAIL;

    public NotifyAboutLoginAccountVerificationService(QueueNotificationForSending queueNotificationForSending,
                                                      RenderTemplate renderTemplate,
                                                      CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
                                                      TemplateMessages templateMessages,
                                                      ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
    }

    /**
     * The holder is created directly, and the same holder supplies both subject and body so they
     * share one language.
     */
    public void notifyAboutLoginAccountVerification(IUser user, String verificationCode) {
        TemplateHolder templateHolder = new TemplateHolder(user.getLanguage());
        Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                createTemplateData(templateHolder, verificationCode);

        String userAddress = user.getAddress();
        String subject = templateHolder.prefixedSubject();
        queueNotificationForSending(templateData, userAddress, subject);
    }

    /**
     * Package-private and without side effects, so the built template can be checked without
     * queueing.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(TemplateHolder templateHolder, String verificationCode) {
        TextField title = templateHolder.mainTitle();

        // No link is built, so the only validation that can fail here is the holder's own check of
        // title and body.
        return templateHolder.possibleTemplateDataAlreadyChecked(title,
                MailtextTypeData.from(templateHolder.mainBody(verificationCode)));
    }
}
