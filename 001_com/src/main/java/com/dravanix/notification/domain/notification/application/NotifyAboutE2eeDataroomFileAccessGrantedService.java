/*
 * Emails an invited user that file access was granted in an E2EE dataroom. The notification method
 * resolves the assigning and the invited user from their UUIDs through the user manager, then
 * picks templates in the invited user's language. It builds a mail text with a button and queues
 * the result to the invited user's address, using the dataroom name as the prefixed subject. The
 * button opens the dataroom page tagged with the KEYS_SHARED_EMAIL event parameter.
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

public class NotifyAboutE2eeDataroomFileAccessGrantedService extends BaseNotificationService {
  /**
   * Used only to look up both users by UUID string when a notification is sent.
   */
  private final IUserManager userManager;
  @Getter(AccessLevel.PROTECTED) private final NotificationType notificationType =
      NotificationType.NOTIFY_E2EE_DATAROOM_FILE_ACCESS_GRANTED;

  public NotifyAboutE2eeDataroomFileAccessGrantedService(
      RenderTemplate renderTemplate,
      QueueNotificationForSending queueNotificationForSending,
      ConfigManagerAdapter configManagerAdapter,
      TemplateMessages templateMessages,
      CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
      IUserManager userManager) {
    super(
        queueNotificationForSending,
        renderTemplate,
        createTemplateDataWithDefaultSections,
        templateMessages,
        configManagerAdapter);
    this.userManager = userManager;
  }

  public void notifyAboutFileAccessGranted(
      UUID assignedBySecutransferUserId,
      UUID toSecutransferUserId,
      String dataroomName,
      UUID dataroomId) {

    // Each UUID is converted with toString before lookup, so a null UUID throws
    // NullPointerException. The returned users are dereferenced without a null check in the next
    // lines.
    IUser invitedUser = this.userManager.findUserByUuid(toSecutransferUserId.toString());
    IUser assignedByUser = this.userManager.findUserByUuid(assignedBySecutransferUserId.toString());
    // Language comes from the recipient, the invited user, not from the assigning user.
    TemplateHolder templateHolder = getTemplateHolder(invitedUser.getLanguage());
    queueNotificationForSending(
        createTemplateData(
            assignedByUser, invitedUser, dataroomName, dataroomId, templateHolder),
        invitedUser.getAddress(),
        templateHolder.prefixedSubject(dataroomName));
  }

  /**
   * Returns an Either holding validation errors or template data with the DATAROOM info section.
   */
  Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>>
      createTemplateData(
          IUser assignedByUser,
          IUser invitedUser,
          String dataroomName,
          UUID dataroomId,
          TemplateHolder templateHolder) {
    TextField mainTitle = templateHolder.mainTitle(dataroomName);

    // Builds a relative link of the form "/securooms/dataroom/" + dataroomId + "?" + event
    // parameter. The parameter lets the landing page see that the click came from this email.
    TemplateButtonData mainButton =
        templateHolder.mainButton(
            configManagerAdapter.createRelativeLink(
                "/securooms/dataroom/"
                    + dataroomId
                    + "?"
                    + EventSource.KEYS_SHARED_EMAIL.getParameter()));
    // The base URI is taken from template config and passed to the body text, separately from the
    // button's relative link.
    URI baseUrl = configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri();
    // mainBody takes its arguments positionally: invited label, assigner label, dataroom name,
    // base URL. Reordering them changes which value fills which place in the localized text.
    return templateHolder.possibleTemplateDataAlreadyChecked(
        mainTitle,
        MailtextButtonTypeData.from(
            templateHolder.mainBody(
                invitedUser.getDisplayLabel(),
                assignedByUser.getDisplayLabel(),
                dataroomName,
                baseUrl),
            mainButton),
        InfoSectionDataType.DATAROOM);
  }
}
