/*
 * Queues one notification of type NOTIFY_NOW_ACCESSIBLE_DELIVERY to the recipient of a delivery.
 * The template holder is chosen by the delivery's own language. createTemplateData fills the body
 * from the recipient name, the message subject and the sender name. It adds a button linking to
 * the download path for the delivery's UUID.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.model.IDelivery;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.notification.domain.template.model.MailtextButtonTypeData;
import com.dravanix.notification.domain.template.model.TemplateData;
import com.dravanix.notification.domain.template.model.TemplateLayoutTypeData;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutNowAccessibleDeliveryService extends BaseNotificationService
{
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NOW_ACCESSIBLE_DELIVERY;

    public NotifyAboutNowAccessibleDeliveryService( RenderTemplate renderTemplate,
                                                    QueueNotificationForSending queueNotificationForSending,
                                                    ConfigManagerAdapter configManagerAdapter,
                                                    TemplateMessages templateMessages,
                                                    CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections )
    {
        super( queueNotificationForSending, renderTemplate, createTemplateDataWithDefaultSections, templateMessages,
            configManagerAdapter );
    }

    public void notifyAboutNowAccessibleDelivery( IDelivery delivery )
    {
        // The language comes from the delivery, not from the recipient, while the address comes
        // from the recipient; both delivery and recipient must not be null.
        var templateHolder = getTemplateHolder( delivery.getLanguage() );
        var templateData = createTemplateData( delivery, templateHolder );
        queueNotificationForSending( templateData, delivery.getRecipient().getAddress(),
            templateHolder.prefixedSubject() );
    }

    Either<ArgumentRelatedValidationErrors, TemplateData<TemplateLayoutTypeData>> createTemplateData(
        IDelivery delivery,
        BaseNotificationService.TemplateHolder templateHolder )
    {
        var title = templateHolder.mainTitle();
        // The path is /download/ followed by the UUID, so a UUID abc gives /download/abc. The link
        // Result goes to mainButton unchecked, because this method has no hasFailed branch and
        // always reaches possibleTemplateDataAlreadyChecked.
        var button = templateHolder.mainButton(configManagerAdapter.createRelativeLink("/download/" + delivery.getUuid()));
        // Recipient, message and sender are each dereferenced, so a delivery missing any of them
        // throws NullPointerException here; the three values are passed to mainBody in this fixed
        // order.
        var mailText = MailtextButtonTypeData.from(
            templateHolder.mainBody(
                delivery.getRecipient().getName(),
                delivery.getMessage().getSubject(),
                delivery.getSender().getName()),
            button);
        return templateHolder.possibleTemplateDataAlreadyChecked( title, mailText );
    }

}
