/*
 * Base for notification services that email a user about being onboarded to a dataroom.
 * notifyAboutOnboarding picks a template holder by the recipient's language and localises the
 * access role. It then builds the template data and queues it with the recipient user's address
 * and a prefixed subject. createTemplateData assembles the title, a body with the recipient's
 * email, the author's username and the base URL, and a button linking to /dataroom-signup with the
 * process ticket. If that relative link cannot be built, it returns the validation failure
 * instead. getTemplateHolder, queueNotificationForSending and configManagerAdapter come from
 * BaseNotificationService.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.model.IUser;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.util.LinkUtil;

import io.vavr.control.Either;

import java.util.Map;

abstract class BaseDataroomOnboardingNotificationService extends BaseNotificationService {

  protected BaseDataroomOnboardingNotificationService(
      final QueueNotificationForSending queueNotificationForSending,
      final RenderTemplate renderTemplate,
      final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
      final TemplateMessages templateMessages,
      final ConfigManagerAdapter configManagerAdapter) {
    super(
        queueNotificationForSending,
        renderTemplate,
        createTemplateDataWithDefaultSections,
        templateMessages,
        configManagerAdapter);
  }

  /**
   * The first argument is used as the dataroom name in the title and the subject, while the
   * notification itself is addressed to recipientAddressInstancedUser.getAddress().
   */
  public void notifyAboutOnboarding(
      final String recipientAddress, final IUser recipientAddressInstancedUser, final IUser historyAuthorInstancedUser, final String templateMessagesDataroomAccessRole, final String processTicketId) {

    // The recipient user's language selects the holder, so the title, body, role text and subject
    // come out in that language.
    final TemplateHolder templateHolder = getTemplateHolder(recipientAddressInstancedUser.getLanguage());
    // The raw role key is resolved under DATAROOM_ACCESS_ROLE into display text, which then feeds
    // both the main title and the subject.
    final var templateDataroomAccessRole = templateHolder.getLocalizedEnumMessage(
            TemplateMessageKey.DATAROOM_ACCESS_ROLE, templateMessagesDataroomAccessRole);

    // The Either is handed over unchanged, so a failed link reaches queueNotificationForSending as
    // a failure value instead of being thrown here.
    queueNotificationForSending(
            createTemplateData(
                    templateHolder,
                    recipientAddress,
                    recipientAddressInstancedUser,
                    historyAuthorInstancedUser,
                    templateDataroomAccessRole,
                    processTicketId
            ),
            recipientAddressInstancedUser.getAddress(),
            templateHolder.prefixedSubject(recipientAddress, templateDataroomAccessRole)
    );
  }

  Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
          final TemplateHolder templateHolder,
          final String dataroomName,
          final IUser recipient, final IUser historyUser,
          final String templateMessagesDataroomAccessRole, final String processTicketId) {
    // The title uses the author's display name, whereas the body below uses the author's username.
    final TextField mainTitle = templateHolder.mainTitle(historyUser.getName(), templateMessagesDataroomAccessRole, dataroomName);
    // The ticket id travels as the processTicket query parameter; Map.of throws
    // NullPointerException if processTicketId is null.
    final Either<ArgumentRelatedValidationErrors, HttpReference> relativeLink = configManagerAdapter.createRelativeLink(LinkUtil.buildUriWithParameters(
            "/dataroom-signup",
            Map.of("processTicket", processTicketId)
    ));
    // The failure is re-wrapped so the right-hand type matches TemplateData rather than
    // HttpReference.
    if (Result.hasFailed(relativeLink)) {
      return Result.fail(Result.getFailure(relativeLink));
    }

    // This is only reached once the link check above has passed; the base URL from the template
    // config is embedded in the body text, separate from the relative button link.
    return templateHolder.possibleTemplateDataAlreadyChecked(
            mainTitle,
            MailtextButtonTypeData.from(
                    templateHolder.mainBody(recipient.getEmail(), historyUser.getUsername(), configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri()),
                    templateHolder.mainButton(relativeLink)
            ),
            InfoSectionDataType.DATAROOM);
  }
}
