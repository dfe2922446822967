/*
 * Queues a mail to the creator of a share membership once that membership is activated. The entry
 * method takes the language from the creator and sends to the creator's address with the prefixed
 * subject. createTemplateData puts the activated member's address and the share name into the main
 * body of a plain mail-text layout. The holder does all template checking, and its Either result
 * passes straight to queueNotificationForSending.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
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

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutShareMembershipActivationService extends BaseNotificationService {
    /**
     * Lombok generates a protected getNotificationType() returning this fixed activation type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SHARE_MEMBERSHIP_ACTIVATION;

    public NotifyAboutShareMembershipActivationService(final QueueNotificationForSending queueNotificationForSending,
                                                       final RenderTemplate renderTemplate,
                                                       final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                       final TemplateMessages templateMessages,
                                                       final ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * The recipient is the creator, not the member whose membership was activated; that member
     * appears only inside the body text.
     */
    public void notifyAboutShareMembershipActivation(final IShare share, final IUser shareMembershipCreator, final IShareMembership shareMembership) {
        final TemplateHolder templateHolder = getTemplateHolder(shareMembershipCreator.getLanguage());
        queueNotificationForSending(createTemplateData(shareMembership, share, templateHolder), shareMembershipCreator.getAddress(), templateHolder.prefixedSubject());
    }

    /**
     * mainBody takes the member's address first and the share name second; swapping them changes
     * which value lands in which template argument. shareMembership.getShareMember() must be
     * non-null, because its address is read directly.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final IShareMembership shareMembership, final IShare share, final TemplateHolder templateHolder) {
        return templateHolder.possibleTemplateDataAlreadyChecked(templateHolder.mainTitle(),
                MailtextTypeData.from(templateHolder.mainBody(shareMembership.getShareMember().getAddress(), share.getName())));
    }
}
