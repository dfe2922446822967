/*
 * Queues a mail to a user who was removed from a share. The entry method uses the removed user's
 * language and address, and puts the share name both in the prefixed subject and, through
 * createTemplateData, in the main title. The body receives the share name and the address of the
 * share owner's member, in that order, inside a plain mail-text layout that the template holder
 * checks.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IShare;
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

public class NotifyAboutShareMembershipDeletedService extends BaseNotificationService {
    /**
     * Lombok generates a protected getNotificationType() returning this fixed deletion type.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SHARE_MEMBERSHIP_DELETED;

    public NotifyAboutShareMembershipDeletedService(final QueueNotificationForSending queueNotificationForSending,
                                                   final RenderTemplate renderTemplate,
                                                   final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                   final TemplateMessages templateMessages,
                                                   final ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * The subject and the title both take the share name, so a share named "Q3" appears in each.
     * The language and the address come only from the removed user.
     */
    public void notifyAboutShareMembershipDeleted(final IShare share, final IUser deletedShareMember) {
        final TemplateHolder templateHolder = getTemplateHolder(deletedShareMember.getLanguage());
        queueNotificationForSending(createTemplateData(share, templateHolder), deletedShareMember.getAddress(), templateHolder.prefixedSubject(share.getName()));
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final IShare share, final TemplateHolder templateHolder) {
        // share.getOwner() and its getShareMember() must be non-null, since the owner's address is
        // read directly for the second body argument.
        return templateHolder.possibleTemplateDataAlreadyChecked(templateHolder.mainTitle(share.getName()),
                MailtextTypeData.from(templateHolder.mainBody(share.getName(), share.getOwner().getShareMember().getAddress())));
    }
}
