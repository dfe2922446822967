/*
 * Emails the user who sent an invitation once the invited user is ready to be granted file access
 * in an E2EE dataroom. The notify method resolves both users from their UUIDs, picks templates in
 * the inviter's language, and queues the mail to the inviter's address with the dataroom name as
 * the prefixed subject. The template data holds a title naming the invited user and the dataroom,
 * a body text, and an admin button. The button links to the dataroom page with the
 * INVITEE_READY_EMAIL event parameter.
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
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.server.manager.notification.EventSource;
import com.dravanix.server.manager.user.IUserManager;

import io.vavr.control.Either;

import java.net.URI;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Notifies the inviter that an invited user is ready to be granted file access in a dataroom.
 */
public class NotifyAboutE2eeDataroomFileAccessToBeGrantedService extends BaseNotificationService {
  /**
   * The type ties this service to the inviter-approval template. Lombok exposes it through a
   * protected getter.
   */
  @Getter(AccessLevel.PROTECTED) private final NotificationType notificationType =
      NotificationType.NOTIFY_E2EE_DATAROOM_FILE_ACCESS_APPROVAL_FOR_INVITER;
  /**
   * Used only to resolve the inviter and the invited user by UUID string.
   */
  protected final IUserManager userManager;

  public NotifyAboutE2eeDataroomFileAccessToBeGrantedService(
      QueueNotificationForSending queueNotificationForSending,
      RenderTemplate renderTemplate,
      CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
      TemplateMessages templateMessages,
      ConfigManagerAdapter configManagerAdapter,
      IUserManager userManager) {
    super(
        queueNotificationForSending,
        renderTemplate,
        createTemplateDataWithDefaultSections,
        templateMessages,
        configManagerAdapter);
    this.userManager = userManager;
  }

  /**
   * @param inviterUuid       which inviter to notify
   * @param invitedUuid       which invited user is now ready
   * @param dataroomId        in which dataroom
   * @param dataroomName      title of the dataroom, used in subject, title and body
   */
  public void notify(
      UUID inviterUuid,
      UUID invitedUuid,
      UUID dataroomId,
      String dataroomName) {
    // Inviter and invited user are both UUIDs, so callers swapping them still compile but mail the
    // wrong person. A null UUID throws NullPointerException on toString.
    IUser inviterUser = this.userManager.findUserByUuid(inviterUuid.toString());
    IUser invitedUser = this.userManager.findUserByUuid(invitedUuid.toString());
    // Templates follow the inviter's language because the inviter receives this mail.
    TemplateHolder templateHolder = getTemplateHolder(inviterUser.getLanguage());
    queueNotificationForSending(
        createTemplateData(inviterUser, invitedUser, dataroomId, dataroomName, templateHolder),
        inviterUser.getAddress(),
        templateHolder.prefixedSubject(dataroomName));
  }

  /**
   * Returns an Either holding validation errors or template data with the DATAROOM info section.
   * The parameter order here differs from notify only by the leading user objects.
   */
  Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>>
  createTemplateData(
      IUser inviterUser,
      IUser invitedUser,
      UUID dataroomId,
      String dataroomName,
      TemplateHolder templateHolder) {
    // The title takes the invited user's label first and the dataroom name second; the localized
    // title text decides where each appears.
    TextField mainTitle = templateHolder.mainTitle(invitedUser.getDisplayLabel(), dataroomName);

    // Relative link "/securooms/dataroom/" + dataroomId + "?" + INVITEE_READY_EMAIL parameter,
    // which marks the visit as coming from this email.
    TemplateButtonData mainAdminButton =
        templateHolder.mainButton(
            configManagerAdapter.createRelativeLink(
                "/securooms/dataroom/"
                    + dataroomId
                    + "?"
                    + EventSource.INVITEE_READY_EMAIL.getParameter()));

    URI baseUrl = configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri();
    // mainBody arguments are positional: inviter label, dataroom name, invited label, base URL.
    // This order differs from the file-access-granted service, so the two cannot share an argument
    // order.
    return templateHolder.possibleTemplateDataAlreadyChecked(
        mainTitle,
        MailtextButtonTypeData.from(
            templateHolder.mainBody(
                inviterUser.getDisplayLabel(), dataroomName, invitedUser.getDisplayLabel(), baseUrl),
            mainAdminButton),
        InfoSectionDataType.DATAROOM);
  }
}
