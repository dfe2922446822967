/*
 * Builds and queues an email to a delivery's sender after a recipient's download has been
 * committed. The public entry method gets share info from the share manager once and uses it for
 * three things: the template holder's report scope, the template data and the X-Dravanix headers.
 * Template data is a sorted details map plus a quoted message. The layout is chosen by share type:
 * a plain quote for SubmitShare shares, otherwise a button that links to the delivery's download
 * page. A security level above 20 replaces the message body with a fixed encrypted-body text.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IRecipient;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.IDownloadTicket;
import com.dravanix.notification.domain.notification.infrastructure.ProduceXDravanixHeaders;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.ButtonDetailsmapQuoteWithLabelAndSubjectTypeData;
import com.dravanix.notification.domain.template.model.DetailsMap;
import com.dravanix.notification.domain.template.model.DetailsmapQuoteWithLabelTypeData;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.QuoteWithLabel;
import com.dravanix.notification.domain.template.model.QuoteWithLabelAndSubject;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.notification.domain.template.model.TextFieldStronglyEscaped;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.SubmitShare;
import com.dravanix.server.util.MessageUtil;
import com.dravanix.server.util.ReportUtil;

import io.vavr.control.Either;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class NotifyAboutDownloadCommittedService extends BaseNotificationService {

  /**
   * Appended after every file name; createSharedFilesString then cuts the string at the last
   * occurrence of this same value, so both uses must stay identical.
   */
  private static final String SHARED_FILES_SEPARATOR = ", ";
  private final IShareManager shareManager;
  private final ProduceXDravanixHeaders produceXDravanixHeaders;
  /**
   * Lombok generates a protected getNotificationType(), which the entry method passes to the
   * header producer.
   */
  @Getter(AccessLevel.PROTECTED) private final NotificationType notificationType =
      NotificationType.NOTIFY_DOWNLOAD_COMMITTED;

  public NotifyAboutDownloadCommittedService(
      RenderTemplate renderTemplate,
      QueueNotificationForSending queueNotificationForSending,
      ConfigManagerAdapter configManagerAdapter,
      TemplateMessages templateMessages,
      CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
      IShareManager shareManager,
      ProduceXDravanixHeaders produceXDravanixHeaders) {
    super(
        queueNotificationForSending,
        renderTemplate,
        createTemplateDataWithDefaultSections,
        templateMessages,
        configManagerAdapter);
    this.shareManager = shareManager;
    this.produceXDravanixHeaders = produceXDravanixHeaders;
  }

  public void notifyAboutDownloadCommitted(
      IDelivery delivery, IDeliveryShare deliveryShare, IDownloadTicket ticket) {

    // Computed once so the report scope, template data and headers all describe the same share.
    IShareInfo shareInfo = shareManager.createShareInfo(deliveryShare);

    // The sender is cast to IUser to read its language, so a sender of another type throws
    // ClassCastException here. The share's security level is converted by ReportUtil, and the
    // result becomes the number that getTemplateHolder appends to the UTM content.
    TemplateHolder templateHolder =
        getTemplateHolder(
            ((IUser) delivery.getSender()).getLanguage(),
            ReportUtil.convertSecurityLevelToReportScope(
                shareInfo.getShare().getSecurityLevel()));

    // The subject reads "<template subject> - S: <message subject> - R: <recipient>". The
    // recipient is inserted by string concatenation, not by getAddress(). The X-Dravanix headers are
    // built from the same share info.
    queueNotificationForSending(
        createTemplateData(delivery, ticket, shareInfo, templateHolder),
        delivery.getSender().getAddress(),
        configManagerAdapter.createPrefixedSubject(
            templateHolder.subject()
                + " - S: "
                + delivery.getMessage().getSubject()
                + " - R: "
                + delivery.getRecipient()),
        produceXDravanixHeaders.produceXDravanixHeaders(shareInfo, getNotificationType()));
  }

  @NotNull
  TemplateHolder getTemplateHolder(String language, int securityLevel) {
    return new TemplateHolder(language) {
      @Override
      protected String utmContent() {
        return super.utmContent() + "-level" + securityLevel;
      }
    };
  }

  Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
      IDelivery delivery,
      IDownloadTicket downloadTicket,
      IShareInfo shareInfo,
      TemplateHolder templateHolder) {

    // Encrypted means a share is present and its level is strictly above 20, so level 20 shows the
    // body and level 21 shows the fixed encrypted text. A null share gives false.
    var isMessageEncrypted =
        shareInfo.getShare() != null && shareInfo.getShare().getSecurityLevel() > 20;

    // The title is keyed on the recipient's address, while the details map below shows the
    // sender's name.
    var mainTitle = templateHolder.mainTitle(delivery.getRecipient().getAddress());

    var quoteLabel = templateHolder.textField(TemplateMessageKey.DOWNLOADCOMMITTED_QUOTE_LABEL);
    var overallTitle = TextFieldStronglyEscaped.from(delivery.getMessage().getSubject());
    var quotedMessage = createQuotedMessage(delivery, shareInfo, isMessageEncrypted, templateHolder);
    // Formats the commit date with SHORT date and SHORT time styles. The Locale is built from the
    // language code alone, so any country part of the holder's language is dropped.
    var downloadDate =
        DateFormat.getDateTimeInstance(
                DateFormat.SHORT,
                DateFormat.SHORT,
                new Locale(templateHolder.getLanguage().getLanguage()))
            .format(downloadTicket.getCommitDate());
    // A TreeMap orders rows by TextField's ordering, not by insertion order, and needs comparable
    // keys. Two labels that compare equal would keep only the last value.
    var detailsMap = new TreeMap<TextField, TextField>();
    detailsMap.put(
        templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SENT_BY),
        TextField.from(delivery.getSender().getName()));
    detailsMap.put(
        templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_RECIPIENT),
        TextField.from(delivery.getRecipient().getAddress()));
    detailsMap.put(
        templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_DOWNLOAD_DATE),
        TextField.from(downloadDate));
    // The file count goes into the label lookup together with the key, so the label text can
    // depend on how many files there are.
    detailsMap.put(
        templateHolder.generalTextField(
            TemplateMessageKey.MAIN_BODY_DETAILSMAP_FILES, shareInfo.getFileCount()),
        TextField.from(createSharedFilesString(shareInfo)));
    detailsMap.put(
        templateHolder.generalTextField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_DELIVERY_UUID),
        TextField.from(delivery.getUuid()));
    var detailsMapData = DetailsMap.from(detailsMap);

    // For SubmitShare shares the body has only the details map and a labelled quote. Any other
    // share adds a main button to the relative "/download/" + delivery UUID link, and a quote that
    // also carries the escaped message subject.
    TemplateLayoutTypeData mainBodyData =
        shareInfo.getShare() instanceof SubmitShare
            ? DetailsmapQuoteWithLabelTypeData.from(
                detailsMapData, QuoteWithLabel.from(quoteLabel, quotedMessage))
            : ButtonDetailsmapQuoteWithLabelAndSubjectTypeData.from(
                templateHolder.mainButton(
                    configManagerAdapter.createRelativeLink("/download/" + delivery.getUuid())),
                detailsMapData,
                QuoteWithLabelAndSubject.from(quoteLabel, overallTitle, quotedMessage));

    // Returns an Either: either validation errors or the finished template data with the DELIVERY
    // info section.
    return templateHolder.possibleTemplateDataAlreadyChecked(
        mainTitle, mainBodyData, InfoSectionDataType.DELIVERY);
  }

  private TextFieldStronglyEscaped createQuotedMessage(
      IDelivery delivery,
      IShareInfo shareInfo,
      boolean isMessageEncrypted,
      TemplateHolder templateHolder) {
    IRecipient recipient = delivery.getRecipient();
    String deliveryUuid = delivery.getUuid();

    // Encrypted shares never put the stored message body into the mail; a localized fixed text is
    // quoted instead.
    if (isMessageEncrypted) {
      return TextFieldStronglyEscaped.from(
          templateHolder.textField(TemplateMessageKey.DOWNLOADCOMMITTED_MAIN_BODY_ENCRYPTED));
    } else {
      // MessageUtil.replaceMessageVars substitutes message variables using the delivery UUID,
      // recipient, creation date, security level and the configured base URL. The result is
      // strongly escaped before it is embedded.
      return TextFieldStronglyEscaped.from(
          MessageUtil.replaceMessageVars(
              deliveryUuid,
              delivery.getMessage().getBody(),
              recipient,
              delivery.getCreatedDate(),
              shareInfo.getShare().getSecurityLevel(),
              configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri().toString()));
    }
  }

  /**
   * Joins the names of the share's children in iteration order. For example, "a.pdf" and "b.pdf"
   * build "a.pdf, b.pdf, " and are cut back to "a.pdf, b.pdf".
   */
  private String createSharedFilesString(IShareInfo shareInfo) {
    var sharedFiles = new StringBuilder();
    shareInfo
        .getChildren()
        .forEach(
            node ->
                sharedFiles
                    .append(node.getName())
                    .append(NotifyAboutDownloadCommittedService.SHARED_FILES_SEPARATOR));
    // With no children the builder is empty, lastIndexOf returns -1 and substring throws
    // StringIndexOutOfBoundsException.
    return sharedFiles.substring(
        0, sharedFiles.lastIndexOf(NotifyAboutDownloadCommittedService.SHARED_FILES_SEPARATOR));
  }
}
