/*
 * Confirms to the user who submitted to a submit box that the submission arrived.
 * confirmSubmitboxSubmission resolves that user from the submit ticket's sender UUID and finds the
 * delivery's share and share info. It derives a report scope from the share's security level to
 * tag the UTM content. createTemplateData builds a details map with the submit box link, date,
 * file list, delivery UUID and ticket UUID. It adds a quote that holds the message body, or a
 * fixed text when the share is encrypted. The mail is queued to the user's email rather than to
 * the delivery recipient.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.info.IShareInfo;
import com.dravanix.model.IDelivery;
import com.dravanix.model.IDeliveryShare;
import com.dravanix.model.IFileNode;
import com.dravanix.model.INode;
import com.dravanix.model.IUser;
import com.dravanix.model.transfer.ISubmitTicket;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.DetailsMap;
import com.dravanix.notification.domain.template.model.DetailsmapQuoteWithLabelTypeData;
import com.dravanix.notification.domain.template.model.HttpReference;
import com.dravanix.notification.domain.template.model.QuoteWithLabel;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.notification.domain.template.model.TextFieldStronglyEscaped;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;
import com.dravanix.server.util.ReportUtil;

import io.vavr.control.Either;

import java.util.Map;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class ConfirmSubmitboxSubmissionService extends BaseNotificationService {
	private final IUserRepository userRepository;
	private final IDeliveryShareRepository deliveryShareRepository;
	private final IShareManager shareManager;
	/**
	 * Lombok generates a protected getter, so the base class receives the fixed
	 * submit-confirmation type.
	 */
	@Getter(AccessLevel.PROTECTED)
	private final NotificationType notificationType = NotificationType.NOTIFY_SUBMIT_CONFIRMATION;

	public ConfirmSubmitboxSubmissionService(
			RenderTemplate renderTemplate,
			QueueNotificationForSending queueNotificationForSending,
			ConfigManagerAdapter configManagerAdapter,
			TemplateMessages templateMessages,
			CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
			IUserRepository userRepository,
			IDeliveryShareRepository deliveryShareRepository,
			IShareManager shareManager
	) {
		super(
				queueNotificationForSending,
				renderTemplate,
				createTemplateDataWithDefaultSections,
				templateMessages,
				configManagerAdapter
		);
		this.userRepository = userRepository;
		this.deliveryShareRepository = deliveryShareRepository;
		this.shareManager = shareManager;
	}

	public void confirmSubmitboxSubmission(
			IDelivery delivery,
			ISubmitTicket submitTicket
	) {
		// The submitter is resolved from the ticket's sender UUID; the mail goes to that user's
		// email with a subject and language taken from the same user.
		String userUuid = submitTicket.getSender().getUuid();
		IUser user = userRepository.findByUuid(userUuid);
		IDeliveryShare share = deliveryShareRepository.findByDeliveryUuid(delivery.getUuid());
		IShareInfo shareInfo = shareManager.createShareInfo(share);
		// The report scope is computed once here and captured by the template holder below, so
		// every UTM value in this mail carries the same level suffix.
		int reportScope = ReportUtil.convertSecurityLevelToReportScope(shareInfo.getShare().getSecurityLevel());

		TemplateHolder templateHolder = getTemplateHolder(user.getLanguage(), reportScope);

		queueNotificationForSending(
				createTemplateData(
						delivery,
						submitTicket,
						shareInfo,
						templateHolder
				),
				user.getEmail(),
				templateHolder.prefixedSubject()
		);
	}

	/**
	 * Returns a holder whose UTM content ends in "-level" plus the given scope, so scope 3 appends
	 * "-level3".
	 */
	@NotNull
	TemplateHolder getTemplateHolder(String language, int reportScope) {
		return new TemplateHolder(
				language
		) {
			@Override
			protected String utmContent() {
				return super.utmContent() + "-level" + reportScope;
			}
		};
	}


	Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
			IDelivery delivery,
			ISubmitTicket submitTicket,
			IShareInfo shareInfo,
			TemplateHolder templateHolder
	) {
		// The same rule as for new deliveries applies: a security level above 20 hides the body,
		// and a null share counts as unencrypted.
		boolean isEncrypted = shareInfo.getShare() != null && shareInfo.getShare().getSecurityLevel() > 20;
		TextField mainTitle = templateHolder.mainTitle(submitTicket.getSubmitBox().getName());


		// A TreeMap orders the rows by the TextField keys' natural ordering, not by the order of
		// the put calls below; two equal keys would keep only the later value.
		TreeMap<TextField, TextField> detailsFields = new TreeMap<>();
		// The path is "/submit/" plus the box name, and when randomized URLs are enabled an
		// underscore and the random part are added, so box "a" with random part "b" becomes
		// "/submit/a_b".
		String relativePath = "/submit/" + submitTicket.getSubmitBox().getName();
		if (configManagerAdapter.randomizeSubmitBoxUrls()) {
			relativePath = relativePath + "_" + submitTicket.getSubmitBox().getRandomUrlPart();
		}
		Either<ArgumentRelatedValidationErrors, HttpReference> linkToSubmitBox = configManagerAdapter.createRelativeLink(relativePath);
		if (Result.hasFailed(linkToSubmitBox)) {
			return Result.fail(Result.getFailure(linkToSubmitBox));
		}
		// The value text receives both the box name and the link URI, so the mail can show the
		// name as a link to the submit box.
		detailsFields.put(
				templateHolder.textField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SUBMITBOX),
				templateHolder.textField(TemplateMessageKey.MAIN_BODY_DETAILSMAP_SUBMITBOXNAME, submitTicket.getSubmitBox().getName(), Result.getSuccess(linkToSubmitBox).getUri())
		);
		detailsFields.put(
				templateHolder.generalMainBodyDetailsMapDate(),
				TextField.from(shareInfo.getCreatedDateStringRepresentation())
		);
		// File information is added between the date and the UUID rows; its final position in the
		// mail still depends on the TreeMap key ordering.
		putFileInfo(detailsFields, templateHolder, shareInfo);
		detailsFields.put(
				templateHolder.generalMainBodyDetailsMapDeliveryUuid(),
				TextField.from(
						delivery.getUuid()
				)
		);
		detailsFields.put(
				templateHolder.generalMainBodyDetailsMapSubmitTicketUuid(),
				TextField.from(
						submitTicket.getUuid()
				)
		);
		DetailsMap map = DetailsMap.from(detailsFields);

		TextField quoteLabel = templateHolder.mainQuoteLabel();
		TextFieldStronglyEscaped quoteText;
		// Encrypted submissions show only the general encrypted text; otherwise the raw message
		// body is strongly escaped with no variable substitution.
		if (isEncrypted) {
			quoteText = TextFieldStronglyEscaped.from(templateHolder.generalMainBodyEncrypted());
		} else {
			quoteText = TextFieldStronglyEscaped.from(delivery.getMessage().getBody());
		}

		QuoteWithLabel quote = QuoteWithLabel.from(quoteLabel, quoteText);
		return templateHolder.possibleTemplateDataAlreadyChecked(
				mainTitle,
				DetailsmapQuoteWithLabelTypeData.from(
						map,
						quote
				)
		);
	}

	/**
	 * Each child adds one line of its name, followed by its size in parentheses only for file
	 * nodes, and every line ends in a newline. The label is built from the file count, and with no
	 * children the value is an empty string.
	 */
	private void putFileInfo(Map<TextField, TextField> detailsFields, TemplateHolder templateHolder, IShareInfo shareInfo) {
		StringBuilder filenameAndSizes = new StringBuilder();
		for (INode node : shareInfo.getChildren()) {
			filenameAndSizes.append(node.getName());
			if (node instanceof IFileNode fileNode) {
				filenameAndSizes
						.append(" (")
						.append(templateHolder.bytesToString(fileNode.getContentLength()))
						.append(")");
			}
			filenameAndSizes.append("\n");
		}
		detailsFields.put(
				templateHolder.generalMainBodyDetailsMapFiles(shareInfo.getFileCount()),
				TextField.from(filenameAndSizes.toString())
		);
	}
}
