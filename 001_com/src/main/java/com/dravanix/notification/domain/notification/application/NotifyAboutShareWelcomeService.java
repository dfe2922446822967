/*
 * Queues a welcome mail to a new share member, with a button linking to the share's data room in
 * the web client. The entry method takes the language from the membership creator but sends to the
 * new member's address, with the share name in the prefixed subject. createTemplateData picks a
 * longer body for shares at security level 20 or higher and builds the link through the config
 * adapter. If building the link fails, it returns the link's validation errors before any layout
 * is made.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IShare;
import com.dravanix.model.IShareMembership;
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
import com.dravanix.notification.domain.template.model.TextField;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutShareWelcomeService extends BaseNotificationService {
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SHARE_WELCOME;

    public NotifyAboutShareWelcomeService(final QueueNotificationForSending queueNotificationForSending,
                                          final RenderTemplate renderTemplate,
                                          final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                          final TemplateMessages templateMessages,
                                          final ConfigManagerAdapter configManagerAdapter) {
        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
    }

    /**
     * The language comes from the creator, so the new member reads the welcome in the creator's
     * language, not necessarily their own.
     */
    public void notifyAboutShareWelcome(final IShare share, final IUser shareMembershipCreator, final IShareMembership shareMembership) {
        final TemplateHolder templateHolder = getTemplateHolder(shareMembershipCreator.getLanguage());
        queueNotificationForSending(createTemplateData(share, templateHolder), shareMembership.getShareMember().getAddress(), templateHolder.prefixedSubject(share.getName()));
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final IShare share, final TemplateHolder templateHolder) {
        // Here level 20 itself counts as encrypted: a share at level 20 gets the longer body, one
        // at level 19 the plain body.
        final boolean encrypted = share.getSecurityLevel() >= 20;

        final TextField mainTitle = templateHolder.mainTitle(share.getName());
        final TextField mainBody;
        if (encrypted) {
            // The encrypted hint, a blank line and the normal body are joined into one field, so
            // the hint always comes before the usual welcome text.
            mainBody = TextField.from(TextField.from(templateHolder.mainBodyEncrypted()), TextField.from("\n\n"), TextField.from(templateHolder.mainBody()));
        } else {
            mainBody = templateHolder.mainBody();
        }

        // The share's UUID selects the node in the client's datarooms tab; the path is relative
        // and gets completed by the config adapter.
        final String path = "/webui/client.html?activeTab=datarooms&nodeUUID=" + share.getUuid();
        final Either link = configManagerAdapter.createRelativeLink(path);
        // A failed link stops here with its validation errors cast and wrapped again, so the
        // button never receives a failed value.
        if (Result.hasFailed(link)) {
            return Result.fail((ArgumentRelatedValidationErrors) Result.getFailure(link));
        }

        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle,
                MailtextButtonTypeData.from(mainBody, templateHolder.mainButton(link)));
    }
}
