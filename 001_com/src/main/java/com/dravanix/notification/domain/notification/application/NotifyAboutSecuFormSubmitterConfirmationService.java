/*
 * Builds and queues a confirmation mail for the person who submitted a SecuForm. The public entry
 * method converts the share's security level to a report scope and builds a TemplateHolder in the
 * form's default language whose UTM content carries that scope. It then hands createTemplateData's
 * Either result, the address and the prefixed subject to the inherited
 * queueNotificationForSending. createTemplateData fills the mail text, a details map of date, form
 * name and delivery UUID, and a quote that holds either the first delivery's message body or an
 * encrypted hint, chosen by the share's security level. Each of the two methods asks the share
 * manager for share info on its own.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.info.IShareInfo;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessageKey;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.DetailsMap;
import com.dravanix.notification.domain.template.model.MailtextDetailsmapQuoteTypeData;
import com.dravanix.notification.domain.template.model.Quote;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;
import com.dravanix.notification.domain.template.model.TextField;
import com.dravanix.notification.domain.template.model.TextFieldStronglyEscaped;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.model.SecuForm;
import com.dravanix.server.model.SecuFormShare;
import com.dravanix.server.util.ReportUtil;

import io.vavr.control.Either;

import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.Getter;

import org.jetbrains.annotations.NotNull;

public class NotifyAboutSecuFormSubmitterConfirmationService extends BaseNotificationService {
    /**
     * Supplies the share info: its created-date string goes into the details map, and its share's
     * level sets the report scope in the entry method.
     */
    private final IShareManager shareManager;
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_SECUFORM_SUBMITTER;

    public NotifyAboutSecuFormSubmitterConfirmationService(final RenderTemplate renderTemplate,
                                                           final QueueNotificationForSending queueNotificationForSending,
                                                           final ConfigManagerAdapter configManagerAdapter,
                                                           final TemplateMessages templateMessages,
                                                           final CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
                                                           final IShareManager shareManager) {

        super(queueNotificationForSending, renderTemplate,
                createTemplateDataWithDefaultSections, templateMessages, configManagerAdapter);
        this.shareManager = shareManager;
    }

    /**
     * Requires at least one delivery, since the UUID row and the quote both read index 0. The
     * holder's Either, holding either validation errors or the checked data, is returned
     * unchanged.
     */
    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(final SecuFormShare share, final TemplateHolder templateHolder) {
        // The cast assumes the share's form is a concrete SecuForm; any other implementation
        // throws ClassCastException here.
        final SecuForm secuForm = (SecuForm) share.getSecuForm();
        final IShareInfo shareInfo = shareManager.createShareInfo(share);

        final TextField mainTitle = templateHolder.mainTitle();
        final TextField mainBody = TextField.from(secuForm.getSubmitterNotificationMessage());

        // A TreeMap orders the three detail rows by TextField's own comparison, not by the order
        // of the put calls. A repeated key would replace the earlier row.
        final TreeMap<TextField, TextField> map = new TreeMap<>();
        map.put(templateHolder.generalMainBodyDetailsMapDate(), TextField.from(shareInfo.getCreatedDateStringRepresentation()));
        map.put(templateHolder.textField(TemplateMessageKey.SECUFORMNAME), TextField.from(secuForm.getName()));
        map.put(templateHolder.generalMainBodyDetailsMapDeliveryUuid(), TextField.from(share.getDeliveries().get(0).getUuid()));
        final DetailsMap detailsMap = DetailsMap.from(map);
        final Quote quote;
        // Above security level 20 the message body is not shown, only a hint that it is encrypted
        if (share.getSecurityLevel() > 20) {
            quote = Quote.from(TextFieldStronglyEscaped.from(templateHolder.generalMainBodyEncrypted()));
        } else {
            // At level 20 or below, the raw delivery body is quoted, wrapped in the strongly
            // escaped field type. For example, level 10 quotes the message text, while level 30
            // takes the encrypted-hint branch above.
            quote = Quote.from(TextFieldStronglyEscaped.from(share.getDeliveries().get(0).getMessage().getBody()));
        }

        final MailtextDetailsmapQuoteTypeData templateLayoutData = MailtextDetailsmapQuoteTypeData.from(mainBody, detailsMap, quote);
        return templateHolder.possibleTemplateDataAlreadyChecked(mainTitle, templateLayoutData);
    }

    @NotNull
    TemplateHolder getTemplateHolder(final String language, final int securityLevel) {
        // The anonymous subclass appends the report scope to the inherited UTM content, so scope 3
        // turns a base value "x" into "x-level3".
        return new TemplateHolder(language) {
            @Override
            protected String utmContent() {
                return super.utmContent() + "-level" + securityLevel;
            }
        };
    }

    public void notifyAboutSecuFormSubmitterConfirmation(final SecuFormShare share, final String address) {
        final IShareInfo shareInfo = shareManager.createShareInfo(share);
        final SecuForm secuForm = (SecuForm) share.getSecuForm();
        // The scope is read from the share held by the share info and converted by ReportUtil. The
        // UTM suffix therefore carries the report scope, not the raw level that createTemplateData
        // compares with 20.
        final int securityLevelOfNotifiedUserReportScope = ReportUtil.convertSecurityLevelToReportScope(shareInfo.getShare().getSecurityLevel());
        final TemplateHolder templateHolder = getTemplateHolder(secuForm.getDefaultLanguage(), securityLevelOfNotifiedUserReportScope);
        queueNotificationForSending(createTemplateData(share, templateHolder), address, templateHolder.prefixedSubject());
    }

}
