/*
 * Notifies a user that another user has given them access to a dataroom under a named role. notify
 * looks up both users by UUID and builds a TemplateHolder in the invited user's language. It
 * localizes the role name and builds button-style template data with a link to the dataroom. It
 * then queues the rendered mail to the invited user's address with a prefixed subject. Concrete
 * subclasses supply the NotificationType, which picks the message prefix for the title, body,
 * button and subject.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.manager.user.IUserManager;

import io.vavr.control.Either;

import java.util.UUID;

abstract class BaseNotifyAboutDataroomAccessReceivedService extends BaseNotificationService {

    protected final IUserManager userManager;

    /**
     * Takes the collaborators in a different order than the base constructor and reorders them in
     * the super call below.
     */
    protected BaseNotifyAboutDataroomAccessReceivedService(final RenderTemplate renderTemplate,
                                                           final QueueNotificationForSending queueNotificationForSending,
                                                           final ConfigManagerAdapter configManagerAdapter,
                                                           final TemplateMessages templateMessages,
                                                           final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                           final IUserManager userManager) {

        super(queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
        this.userManager = userManager;
    }

    /**
     * Both users are looked up by the string form of their UUID. The invited user decides the
     * language, the recipient address and the first body parameter. The subject and the title
     * receive the same three arguments in the same order: assigner label, dataroom name and
     * localized role.
     */
    protected void notify(final UUID assignedBySecutransferUserId,
                          final UUID toSecutransferUserId,
                          final String dataroomName,
                          final UUID dataroomId,
                          final String accessRoleName) {

        final var assignedByUser = userManager.findUserByUuid(assignedBySecutransferUserId.toString());
        final var invitedUser = userManager.findUserByUuid(toSecutransferUserId.toString());
        final var templateHolder = getTemplateHolder(invitedUser.getLanguage());

        // Resolved under the general prefix as "<DATAROOM_ACCESS_ROLE value>.<role lower-cased>",
        // so role names are shared by all notification types.
        final var localizedAccessRoleName = templateHolder.getLocalizedEnumMessage(TemplateMessageKey.DATAROOM_ACCESS_ROLE, accessRoleName);

        queueNotificationForSending(createTemplateData(assignedByUser, invitedUser, dataroomName, dataroomId, localizedAccessRoleName, templateHolder), invitedUser.getAddress(), templateHolder.prefixedSubject(assignedByUser.getDisplayLabel(), dataroomName, localizedAccessRoleName));
    }

    /**
     * Package-private; it gets the already-localized role name and the caller's holder, so all its
     * texts use the invited user's locale.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final IUser assignedByUser, final IUser invitedUser,
                                                                                                    final String dataroomName,
                                                                                                    final UUID dataroomId,
                                                                                                    final String localizedAccessRoleName,
                                                                                                    final TemplateHolder templateHolder) {
        final var mainTitle = templateHolder.mainTitle(assignedByUser.getDisplayLabel(), dataroomName, localizedAccessRoleName);

        // createRelativeLink returns an Either, and mainButton below throws IllegalStateException
        // if it failed.
        final var relativeLink = configManagerAdapter.createRelativeLink("/securooms/dataroom/" + dataroomId);

        final var mainButton = templateHolder.mainButton(relativeLink);

        // The body takes the invited user's label, the assigner's label and the dataroom name. The
        // DATAROOM info section replaces the FILE_TRANSFER default.
        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle, MailtextButtonTypeData.from(templateHolder.mainBody(invitedUser.getDisplayLabel(), assignedByUser.getDisplayLabel(), dataroomName), mainButton), InfoSectionDataType.DATAROOM);
    }

}
