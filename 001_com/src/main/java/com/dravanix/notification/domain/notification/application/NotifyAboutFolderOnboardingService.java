/*
 * Invites a user to sign up for a folder shared with them. It loads both the user who started the
 * onboarding and the user being onboarded, and takes texts in the onboarded user's language. The
 * access role is localized first, and that value is used in the title, the body and the subject.
 * The body names the initiator, the onboarded email, the folder, the role and the configured base
 * URL. The button links to a signup page that carries the process ticket.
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
import com.dravanix.util.LinkUtil;

import io.vavr.control.Either;

import java.util.Map;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutFolderOnboardingService extends BaseNotificationService {
    private final IUserManager userManager;
    @Getter(value = AccessLevel.PROTECTED, onMethod_ = { @Override })
    private final NotificationType notificationType = NotificationType.NOTIFY_FOLDER_ONBOARDING;

    public NotifyAboutFolderOnboardingService(QueueNotificationForSending queueNotificationForSending,
                                              RenderTemplate renderTemplate,
                                              CreateTemplateDataWithDefaultSections createInMemoryTemplateData,
                                              TemplateMessages templateMessages,
                                              ConfigManagerAdapter configManagerAdapter,
                                              IUserManager userManager) {
        super(queueNotificationForSending, renderTemplate, createInMemoryTemplateData, templateMessages,
                configManagerAdapter);
        this.userManager = userManager;
    }

    public void notifyAboutFolderOnboarding(UUID initiatingUserId, UUID onboardedUserId, String folderName,
                                            String folderAccessRoleId, String processTicketId) {
        // Both users are loaded first: the initiator gives the display label and the onboarded
        // user gives the language, email and delivery address.
        IUser initiatingUser = userManager.findUserByUuid(initiatingUserId.toString());
        IUser onboardedUser = userManager.findUserByUuid(onboardedUserId.toString());
        TemplateHolder templateHolder = getTemplateHolder(onboardedUser.getLanguage());

        // Localized before use, so the template and the subject both show the translated role.
        folderAccessRoleId = templateHolder.getLocalizedEnumMessage(TemplateMessageKey.DATAROOM_ACCESS_ROLE,
                folderAccessRoleId);
        Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> templateData =
                createTemplateData(initiatingUser, onboardedUser, folderName, folderAccessRoleId, processTicketId,
                        templateHolder);

        // Arguments go as folder then role, the same order as mainTitle below.
        String subject = templateHolder.prefixedSubject(folderName, folderAccessRoleId);
        String address = onboardedUser.getAddress();
        queueNotificationForSending(templateData, address, subject);
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
            IUser initiatingUser, IUser onboardedUser, String folderName, String folderAccessRole,
            String processTicketId, TemplateHolder templateHolder) {
        // The holder builds the title from folder and role, and the body from the five values
        // listed above.
        return templateHolder.possibleTemplateDataAlreadyChecked(templateHolder.mainTitle(folderName, folderAccessRole),
                MailtextButtonTypeData.from(
                        templateHolder.mainBody(initiatingUser.getDisplayLabel(), onboardedUser.getEmail(), folderName,
                                folderAccessRole,
                                configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri().toString()),
                        templateHolder.mainButton(
                                configManagerAdapter.createRelativeLink(LinkUtil.buildUriWithParameters(
                                        "/dataroom-signup", Map.of("processTicket", processTicketId))))));

    }
}
