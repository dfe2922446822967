/*
 * Sends the new delivery notification of type NOTIFY_NEW_DELIVERY_LEVEL3_WITHOUT_USER through the
 * shared logic of BaseNotifyAboutNewDeliveryService. Its constructor hands all nine dependencies
 * to the base class in the order received. notifyAboutNewDelivery only forwards the delivery to
 * the inherited notify, where the actual work happens.
 */
package com.dravanix.notification.domain.notification.application;

import com.dravanix.model.IDelivery;
import com.dravanix.notification.domain.notification.infrastructure.ProduceXDravanixHeaders;
import com.dravanix.notification.domain.notification.infrastructure.QueueNotificationForSending;
import com.dravanix.notification.domain.notification.model.NotificationType;
import com.dravanix.notification.domain.template.application.CreateTemplateDataWithDefaultSections;
import com.dravanix.notification.domain.template.infrastructure.ConfigManagerAdapter;
import com.dravanix.notification.domain.template.infrastructure.RenderTemplate;
import com.dravanix.notification.domain.template.infrastructure.TemplateMessages;
import com.dravanix.server.manager.share.IShareManager;
import com.dravanix.server.persistence.node.IDeliveryShareRepository;
import com.dravanix.server.persistence.user.IUserRepository;

import lombok.AccessLevel;
import lombok.Getter;

public class NotifyAboutNewDeliveryLevel3WithoutUserService extends BaseNotifyAboutNewDeliveryService
{
    /**
     * Lombok exposes this value through a protected getter; it is what distinguishes this service
     * from the Secupass and level 4 variants.
     */
    @Getter(AccessLevel.PROTECTED)
    private final NotificationType notificationType = NotificationType.NOTIFY_NEW_DELIVERY_LEVEL3_WITHOUT_USER;

    public NotifyAboutNewDeliveryLevel3WithoutUserService(
        RenderTemplate renderTemplate,
        QueueNotificationForSending queueNotificationForSending,
        ConfigManagerAdapter configManagerAdapter,
        TemplateMessages templateMessages,
        CreateTemplateDataWithDefaultSections createTemplateDataWithDefaultSections,
        ProduceXDravanixHeaders produceXDravanixHeaders,
        IDeliveryShareRepository deliveryShareRepository,
        IShareManager shareManager,
        IUserRepository userRepository)
    {
        super(renderTemplate, queueNotificationForSending, configManagerAdapter, templateMessages, createTemplateDataWithDefaultSections, produceXDravanixHeaders, deliveryShareRepository, shareManager, userRepository);
    }

    /**
     * No check or transformation happens here; the delivery reaches the base notify exactly as
     * given.
     */
    public void notifyAboutNewDelivery(IDelivery delivery)
    {
        super.notify(delivery);
    }
}
