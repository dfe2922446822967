/*
 * Tells a user that they have been given access to a folder. It loads the invited user by UUID,
 * takes a holder in that user's language, and swaps the raw role name for its localized text. That
 * localized role and the folder name then fill the title, the body and the subject. The button
 * points at the folder's dataroom page.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.server.manager.user.IUserManager;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutFolderAccessReceivedService extends BaseNotificationService {
    /**
     * Used only to load the invited user, whose language, address and display label shape the
     * mail.
     */
    private final IUserManager userManager;
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_FOLDER_ACCESS_RECEIVED;

    public NotifyAboutFolderAccessReceivedService(QueueNotificationForSending queueNotificationForSending,
                                                  RenderTemplate renderTemplate,
                                                  CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
                                                  TemplateMessages templateMessages,
                                                  ConfigManagerAdapter configManagerAdapter,
                                                  IUserManager userManager) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
        this.userManager = userManager;
    }

    public void notifyAboutFolderAccessReceived(UUID secutransferUserId, String folderName, UUID folderUuid,
                                                String folderAccessRoleName) {
        // The UUID is passed as a string, and this code does not guard against a lookup that finds
        // no user.
        IUser invitedUser = userManager.findUserByUuid(secutransferUserId.toString());
        TemplateHolder templateHolder = getTemplateHolder(invitedUser.getLanguage());

        // The parameter is overwritten before any use, so template and subject both show the
        // localized role and never the raw name.
        folderAccessRoleName = templateHolder.getLocalizedEnumMessage(TemplateMessageKey.DATAROOM_ACCESS_ROLE,
                folderAccessRoleName);
        Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                createTemplateData(invitedUser, folderName, folderUuid, folderAccessRoleName, templateHolder);

        // Arguments go as role then folder, matching the mainTitle order below.
        String subject = templateHolder.prefixedSubject(folderAccessRoleName, folderName);
        String address = invitedUser.getAddress();
        queueNotificationForSending(templateData, address, subject);
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            IUser invitedUser, String folderName, UUID folderUuid, String folderAccessRole,
            TemplateHolder templateHolder) {

        // The link is not checked here; the unchecked Either goes straight to mainButton. A folder
        // UUID u yields /securooms/dataroom/u.
        return templateHolder.possibleTemplateDataAlreadyChecked(
                templateHolder.mainTitle(folderAccessRole, folderName),
                MailtextButtonTypeData.from(templateHolder.mainBody(invitedUser.getDisplayLabel(),
                        folderAccessRole, folderName),
                        templateHolder.mainButton(configManagerAdapter.createRelativeLink("/securooms/dataroom" + "/" + folderUuid))));
    }
}
