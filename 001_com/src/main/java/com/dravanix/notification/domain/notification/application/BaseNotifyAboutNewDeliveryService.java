/*
 * Builds and queues the mail that tells a delivery's recipient a new delivery is waiting. notify
 * looks up the delivery's share and wraps it in share info. It builds the template data from the
 * delivery and that share info, then passes it to queueNotificationForSendingWithSpoofing with the
 * recipient address, a prefixed subject, headers from the share and notification type, and the
 * sender user. createTemplateData chooses a layout with an attachment section when the share holds
 * files and a plain one otherwise. It swaps the message body for fixed encrypted-message texts
 * when the share's security level is above 20.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.INode;
import com.dravanix.notification.domain.notification.infrastructure.ProduceXDravanixHeaders;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.AttachmentData;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.InfoSectionDataType;
import com.dravanix.notification.domain.template.model.MailtextQuoteWithSubjectButtonAttachmentTypeData;
import com.dravanix.notification.domain.template.model.MailtextQuoteWithSubjectButtonTypeData;
import com.dravanix.notification.domain.template.model.QuoteWithSubject;
import com.dravanix.notification.domain.template.model.TemplateButtonData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.notification.domain.template.model.TextFieldStronglyEscaped;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.FileNode;
import com.dravanix.server.model.User;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.util.MessageUtil;
import com.dravanix.server.util.ReportUtil;

import io.vavr.control.Either;

import org.apache.commons.lang3.StringUtils;

/**
 * Base for notifications about a new delivery; subclasses supply getNotificationType(), which
 * feeds the X-Dravanix headers. The mail goes to the delivery recipient and is spoofed as coming from
 * the sender.
 */
abstract class BaseNotifyAboutNewDeliveryService extends BaseNotificationService {
	/**
	 * Set once in the constructor and protected, so subclasses can reach the header producer, the
	 * repositories and the share manager directly.
	 */
	protected final ProduceXDravanixHeaders produceXDravanixHeaders;
	protected final IDeliveryShareRepository deliveryShareRepository;
	protected final IShareManager shareManager;
	protected final IUserRepository userRepository;

	public BaseNotifyAboutNewDeliveryService(
			RenderTemplate renderTemplate,
			QueueNotificationForSending queueNotificationForSending,
			ConfigManagerAdapter configManagerAdapter,
			TemplateMessages templateMessages,
			CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
			ProduceXDravanixHeaders produceXDravanixHeaders,
			IDeliveryShareRepository deliveryShareRepository,
			IShareManager shareManager,
			IUserRepository userRepository
	) {
		// The base constructor expects its arguments in a different order from this constructor's
		// parameters, so they are reordered here; swapping two of the same type would not be
		// caught by the compiler.
		super(
				queueNotificationForSending,
				renderTemplate,
				createTemplateDataWithDefaultSections,
				templateMessages,
				configManagerAdapter
		);
		this.produceXDravanixHeaders = produceXDravanixHeaders;
		this.deliveryShareRepository = deliveryShareRepository;
		this.shareManager = shareManager;
		this.userRepository = userRepository;
	}

	public void notify(
			IDelivery delivery
	) {
		// The share is found by the delivery's UUID and turned into share info, which supplies the
		// security level, file count and children that createTemplateData and the headers use.
		IShareInfo share = shareManager.createShareInfo(deliveryShareRepository.findByDeliveryUuid(delivery.getUuid()));

		// The sender is looked up again by UUID and cast to User so it can be passed as the
		// spoofed sender; a repository result of another IUser type would throw ClassCastException
		// here.
		queueNotificationForSendingWithSpoofing(
				createTemplateData(
						delivery,
						share
				),
				delivery.getRecipient().getAddress(),
				configManagerAdapter.createPrefixedSubject(delivery.getMessage().getSubject()),
				produceXDravanixHeaders.produceXDravanixHeaders(
						share,
						getNotificationType()
				),
				(User) userRepository.findByUuid(delivery.getSender().getUuid())

		);
	}

	/**
	 * Returns the validation errors on the left when the download link cannot be built; otherwise
	 * the checked template data on the right.
	 */
	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(IDelivery delivery, IShareInfo shareInfo) {
		// An anonymous TemplateHolder appends "-level" plus the report scope to the base UTM
		// content, so a base value "x" with scope 2 gives "x-level2"; it reads the share's
		// security level each time it is called.
		TemplateHolder templateHolder = new TemplateHolder(delivery.getLanguage()) {
			@Override
			protected String utmContent() {
				return super.utmContent() + "-level" + ReportUtil.convertSecurityLevelToReportScope(shareInfo.getShare().getSecurityLevel());
			}
		};
		// Only a level strictly above 20 counts as encrypted, so level 20 shows the real body; a
		// null share also counts as not encrypted.
		boolean isMessageEncrypted = shareInfo.getShare() != null && shareInfo.getShare().getSecurityLevel() > 20;
		boolean hasFiles = shareInfo.getFileCount() > 0;
		// The link is relative to the configured base, for example "/download/" followed by the
		// delivery UUID; a failure returns early before any text is built.
		Either<ArgumentRelatedValidationErrors, HttpReference> buttonLink = configManagerAdapter.createRelativeLink("/download/" + delivery.getUuid());
		if (Result.hasFailed(buttonLink)) {
			return Result.fail(Result.getFailure(buttonLink));
		}
		// The same sender text fills both the title and the main mail text.
		TextField mainTitle = templateHolder.mainTitle(getSenderInformation(delivery));
		TextField mainText = templateHolder.textField(TemplateMessageKey.MAIN_MAILTEXT, getSenderInformation(delivery));
		QuoteWithSubject mainQuote = QuoteWithSubject.from(
				TextFieldStronglyEscaped.from(delivery.getMessage().getSubject()),
				createMainBody(delivery, shareInfo, isMessageEncrypted, templateHolder)
		);
		// The button label depends on hasFiles, but both variants point at the same download link.
		TemplateButtonData mainButton = createMainButton(buttonLink, hasFiles, templateHolder);
		TemplateLayoutTypeData typeData;
		if (hasFiles) {
			// Only the first child in the collection's iteration order is described, together with
			// the children count; this needs the children to be non-empty whenever the file count
			// is positive, or next() throws NoSuchElementException.
			AttachmentData additionalData = createAttachmentSection((INode) shareInfo.getChildren().iterator().next(), shareInfo.getChildren().size(), templateHolder);
			typeData = MailtextQuoteWithSubjectButtonAttachmentTypeData.from(mainText, mainQuote, mainButton, additionalData);
		} else {
			typeData = MailtextQuoteWithSubjectButtonTypeData.from(mainText, mainQuote, mainButton);
		}
		// InfoSectionDataType.DELIVERY is passed so the default sections added around the layout
		// are the delivery variant.
		return templateHolder.possibleTemplateDataAlreadyChecked(
				mainTitle,
				typeData,
				InfoSectionDataType.DELIVERY
		);
	}

	/**
	 * Returns "first and last name (email)" only when the sender is a User whose first and last
	 * names are both non-blank; any other sender, including a User missing either name, falls back
	 * to the sender's address.
	 */
	private String getSenderInformation(IDelivery delivery) {
		//check if sender is mapped to user
		if (
				User.class.isAssignableFrom(delivery.getSender().getClass())
						&& StringUtils.isNotBlank(((User) delivery.getSender()).getFirstName())
						&& StringUtils.isNotBlank(((User) delivery.getSender()).getLastName())
		) {
			return ((User) delivery.getSender()).getFirstAndLastName() + " (" + ((User) delivery.getSender()).getEmail() + ")";
		} else {
			return delivery.getSender().getAddress();
		}
	}

	/**
	 * Picks the begin-download label when the share has files and the show-message label
	 * otherwise; the link itself is passed through unchanged.
	 */
	private TemplateButtonData createMainButton(
			Either<ArgumentRelatedValidationErrors, HttpReference> buttonLink,
			boolean hasFiles,
			TemplateHolder templateHolder
	) {
		if (hasFiles) {
			return templateHolder.mainButton(buttonLink, TemplateMessageKey.MAIN_BUTTON_BEGINDOWNLOAD);
		}
		return templateHolder.mainButton(buttonLink, TemplateMessageKey.MAIN_BUTTON_SHOWMESSAGE);
	}

	/**
	 * For encrypted shares the body is the general encrypted text and the specific encrypted text
	 * joined by a single space, so the real message body never appears. Otherwise the stored body
	 * has its message variables filled from the delivery UUID, recipient, creation date, security
	 * level and base URL, then is strongly escaped.
	 */
	private TextFieldStronglyEscaped createMainBody(IDelivery delivery, IShareInfo shareInfo, boolean isMessageEncrypted, TemplateHolder templateHolder) {
		if (isMessageEncrypted) {
			return TextFieldStronglyEscaped.from(
					TextFieldStronglyEscaped.from(templateHolder.generalMainBodyEncrypted()),
					TextFieldStronglyEscaped.from(" "),
					TextFieldStronglyEscaped.from(templateHolder.mainBodyEncrypted())
			);
		}
		return TextFieldStronglyEscaped.from(
				MessageUtil.replaceMessageVars(
						delivery.getUuid(),
						delivery.getMessage().getBody(),
						delivery.getRecipient(),
						delivery.getCreatedDate(),
						shareInfo.getShare().getSecurityLevel(),
						configManagerAdapter.getTemplateConfigData().getBaseUrl().getUri().toString()
				)
		);
	}

	/**
	 * With a total of 3 the count text gets 3 and the "more" text gets 2; with a total of 1 "more"
	 * stays null. The size is shown only when the first attachment is a FileNode, so any other
	 * node leaves fileSize null.
	 */
	protected AttachmentData createAttachmentSection(INode firstAttachment, int totalAttachementCount, TemplateHolder templateHolder) {
		TextField count = templateHolder.textField(TemplateMessageKey.ATTACHMENT_COUNT, totalAttachementCount);
		TextField filename = TextField.from(firstAttachment.getName());
		TextField more = null;
		if (totalAttachementCount > 1) {
			more = templateHolder.textField(TemplateMessageKey.ATTACHMENT_MORE, totalAttachementCount - 1);
		}
		TextField fileSize = null;
		if (firstAttachment instanceof FileNode) {
			fileSize = TextField.from(templateHolder.bytesToString(((FileNode) firstAttachment).getContentLength()));
		}
		return AttachmentData.from(filename, fileSize, more, count);
	}
}
